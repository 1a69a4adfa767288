package com.alneren.video.quickmarkview;

/**
 * Helper class: call the Core and manage the NetworkService when pull mode is requested
 */
class Helper implements QMErrorListener, BlobReceiver, BlobGetter {
    /**
     * Pull mode fetches through NetworkService and gets blobs in receiveBlob; push mode takes them
     * from updateBlob. networkService is null in push mode.
     */
    private final boolean pullMode;
    private final Core core;
    protected NetworkService networkService;
    private QMErrorListener errorListener;
    private QMMessageListener messageListener;
    /**
     * started, hasError and wasRunning decide whether start, setToken and resume must issue a new
     * fetch.
     */
    private boolean started = false;
    private boolean wasRunning;
    private boolean tokenAllowed = true;
    private boolean hasError = false;

    //region Constructors

    /**
     * Create the object in pull mode (we fetch the blob from url)
     * Additional parameters with default values:
     *  - httpRetries = 400
     *  - httpTimeoutMs = 180000 (3min)
     * @param token user token
     * @param url blob url
     * @param signatureCalculator Mandatory object implementing the signature verification
     * @param errorListener Mandatory object listening errors during processing
     * @param messageListener Optional object receiving info and debug messages for (mainly) development purpose
     * @param imageViewUpdater Mandatory object receiving the image to show
     * @param blobSaver Optional object used to store the current blob
     * @param previousSurfaceId Optional string: the timeline hash used when the image to show is re-used
     */
    Helper(String token, String previousSurfaceId, String url, SignatureCalculator signatureCalculator, BlobSaver blobSaver, QMErrorListener errorListener, QMMessageListener messageListener, ImageViewUpdater imageViewUpdater) throws BadParameterException {
        this(token, previousSurfaceId, url, 400, 180000, signatureCalculator, blobSaver, errorListener, messageListener, imageViewUpdater);
    }

    /**
     * Create the object in pull mode (we fetch the blob from url)
     *
     * @param token user token
     * @param previousSurfaceId Optional string: the timeline hash used when the image to show is re-used
     * @param url blob url
     * @param httpRetries number of http retries
     * @param httpTimeoutMs http timeout in milliseconds
     * @param signatureCalculator Mandatory object implementing the signature verification
     * @param blobSaver Optional object used to store the current blob
     * @param errorListener Mandatory object listening errors during processing
     * @param messageListener Optional object receiving info and debug messages for (mainly) development purpose
     * @param imageViewUpdater Mandatory object receiving the image to show
     */
    Helper(String token, String previousSurfaceId, String url, int httpRetries, int httpTimeoutMs, SignatureCalculator signatureCalculator, BlobSaver blobSaver, QMErrorListener errorListener, QMMessageListener messageListener, ImageViewUpdater imageViewUpdater
    ) throws BadParameterException {
        if (token == null || token.isEmpty()) {
            throw new BadParameterException("token cannot be null or empty");
        }

        if (url == null || url.isEmpty()) {
            throw new BadParameterException("url cannot be null or empty");
        }

        if (signatureCalculator == null) {
            throw new BadParameterException("signatureCalculator cannot be null");
        }

        if (errorListener == null) {
            throw new BadParameterException("errorListener cannot be null");
        }

        if (imageViewUpdater == null) {
            throw new BadParameterException("imageViewUpdater cannot be null");
        }

        initMode("Pull Mode", errorListener, messageListener);

        this.pullMode = true;

        // Helper is passed in as receiver and error relay, so fetched blobs and network errors
        // arrive in receiveBlob and onError.
        this.networkService = new NetworkService(url, token, previousSurfaceId, httpRetries, httpTimeoutMs, this, messageListener, this);

        // Passing Helper as the BlobGetter makes Core create the blob refresh timer.
        this.core = new Core(messageListener, errorListener, signatureCalculator, blobSaver, imageViewUpdater, this);
    }

    /**
     * Create the object in push mode (timeline (blob) passed as bytes)
     *
     * @param signatureCalculator Mandatory object implementing the signature verification
     * @param errorListener Mandatory object listening errors during processing
     * @param messageListener Optional object receiving info and debug messages for (mainly) development purpose
     * @param imageViewUpdater Mandatory object receiving the image to show
     */
    Helper(SignatureCalculator signatureCalculator, BlobSaver blobSaver, QMErrorListener errorListener, QMMessageListener messageListener, ImageViewUpdater imageViewUpdater
    ) throws BadParameterException {
        if (signatureCalculator == null) {
            throw new BadParameterException("signatureCalculator cannot be null");
        }

        if (errorListener == null) {
            throw new BadParameterException("errorListener cannot be null");
        }

        if (imageViewUpdater == null) {
            throw new BadParameterException("imageViewUpdater cannot be null");
        }

        this.initMode("Push Mode", errorListener, messageListener);

        this.pullMode = false;

        // No BlobGetter, so Core never schedules a refetch in push mode.
        this.core = new Core(messageListener, errorListener, signatureCalculator, blobSaver, imageViewUpdater, null);
    }

    //endregion Constructors

    private void initMode(String modeName, QMErrorListener errorListener, QMMessageListener messageListener) {
        // This method is called at the beginning of all constructors
        this.messageListener = messageListener;
        this.errorListener = errorListener;

        if (messageListener != null) {
            messageListener.onMessage("Helper - " + modeName);
        }
    }

    //region Interface BlobReceiver

    @Override
    public void receiveBlob(byte[] blob) {
        // called by a network service when blob is received
        try {
            // Fetched blobs always get date checks and may be saved.
            this.core.updateBlob(blob, false);
        } catch (Exception e) {
            // probably the blob is corrupted
            String errorMessage;

            // hasError lets a later start or setToken fetch again.
            this.hasError = true;
            errorMessage = e.getMessage();
            if (errorMessage == null) {
                errorMessage = "parsing failed";
            }
            this.onError(Error.pullModeInvalidBlob, errorMessage);
        }
    }

    //endregion Interface BlobReceiver

    //region Interface BlobGetter

    @Override
    public boolean getBlob(String currentHash) {
        // called by the blob refresh timer when it expires

        return this.networkService.fetchBlob((!this.tokenAllowed) ? null : currentHash);
    }

    //endregion Interface BlobGetter

    //region Interface QMErrorListener

    @Override
    public void onError(Error niceError, String message) {
        // called by a NetworkService: just relay it

        this.hasError = true;
        this.errorListener.onError(niceError, message);
    }

    //endregion Interface QMErrorListener

    //region Public interface

    //region stop()

    void stop() {
        // Timers are paused while entries still exist; after clearing, pauseTimers and
        // resumeTimers return early.
        this.pause();

        this.core.clearEntries();
    }

    /**
     * After this, refetches send null instead of the current timeline hash.
     */
    void disableToken() {
        this.tokenAllowed = false;
    }

    String getTimelineHash() {
        return this.core.getTimelineHash();
    }

    //endregion stop()

    //region pause() / resume()

    /**
     * In pull mode, pause the network service if required
     * In push mode just call pauseTimers
     */
    void pause() {
        this.core.pauseTimers();
        if (this.pullMode) {
            // Keeps NetworkService's answer so resume() knows whether to fetch again.
            this.wasRunning = this.networkService.pause();
        }
    }

    void resume() {
        this.core.resumeTimers();

        // Fetches with the current timeline hash, unlike start and setToken, which send null.
        if (this.wasRunning) {
            if (this.messageListener != null) {
                this.messageListener.onMessage("Helper - resumeTimeline: restarting ");
            }
            this.wasRunning = false;
            this.networkService.fetchBlob(core.getTimelineHash());
        }
    }

    //endregion pause() / resume()

    /**
     * Update the token and restarts the service if needed
     * @param token new token
     * @throws ForbiddenMethodException when called in push mode
     * @throws BadParameterException
     * @throws StartFailedException
     */
    void setToken(String token) throws BadParameterException, ForbiddenMethodException, StartFailedException {
        if (!this.pullMode) {
            throw new ForbiddenMethodException("call to setToken is forbidden in push mode");
        }

        if (token == null || token.isEmpty()) {
            throw new BadParameterException("the token string cannot be null or empty");
        }

        this.networkService.setToken(token);

        // A new token triggers a fetch only after a start that later hit an error; otherwise
        // nothing is fetched now.
        if (this.started && this.hasError) {
            this.wasRunning = false;
            this.hasError = false;
            if (!this.networkService.fetchBlob(null)) {
                throw new StartFailedException("getBlob failed");
            }
        }
    }

    /**
     * A second call is ignored unless an error happened since; then it fetches again from scratch
     * with no hash.
     */
    void start() throws ForbiddenMethodException, StartFailedException {
        if (!this.pullMode) {
            // calling start() is not allowed in push mode
            throw new ForbiddenMethodException("start call forbidden in push mode");
        }

        if (this.started && !this.hasError) {
            if (this.messageListener != null) {
                this.messageListener.onMessage("Helper - ignored call to start(): already started");
            }
            return;
        }

        if (this.hasError) {
            // after an error, get a blob if possible
            if (this.messageListener != null) {
                this.messageListener.onMessage("Helper - start() after an error - restarting");
            }
        }

        // Clearing wasRunning keeps a later resume() from issuing a second fetch.
        this.wasRunning = false;
        this.hasError = false;

        if (!this.networkService.fetchBlob(null)) {
            throw new StartFailedException("getBlob failed (internal error)");
        }

        // Set only after the fetch request succeeded, so a failed start can be retried.
        this.started = true;
    }

    /**
     * Called to update the blob in push mode
     * @param blob the blob as byte array
     * @param ignoreValidity set to true to skip the validity dates check and the call
     *                         to the blobSaver.
     *                       Set to false otherwise
     * @throws BlobParsingException
     * @throws ForbiddenMethodException
     */
    void updateBlob(byte[] blob, boolean ignoreValidity) throws BlobParsingException, ForbiddenMethodException {
        if (this.pullMode) {
            throw new ForbiddenMethodException("updateBlob call forbidden in pull mode");
        }

        // Parsing errors reach the caller directly; unlike pull mode, hasError is not set.
        this.core.updateBlob(blob, ignoreValidity);
    }

//endregion Public interface
}
