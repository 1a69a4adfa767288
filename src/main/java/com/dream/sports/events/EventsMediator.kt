/*
 * Routes analytics events from callers to their destinations, and batches, retries and persists
 * the ones sent in house. handleEvent stamps each event with an id. It then either hands the event
 * to processWithoutFiltering or, when blacklisting is on, holds it in waitQueue until
 * ClientConfigHandler has destinations and passes it through processEvents, which splits it per
 * destination. In-house copies become EventBody entries: postEvents sends them at once if they are
 * priority or batching is off, otherwise they collect in entries until the batch size is reached
 * or the send timer fires. Failed batches go to failQueue and return to entries after the next
 * successful send. Lifecycle callbacks save the queues to the database and stop the timers on
 * backgrounding, then reload the queues and restart the timers on foregrounding, while a coroutine
 * mutex serialises queue and database work.
 */
package com.dream.sports.events

import android.app.Application
import com.dream.sports.events.filters.ClientConfigHandler
import com.dream.sports.events.filters.EnableEvent
import com.dream.sports.events.filters.EventDestinations
import com.dream.sports.events.filters.defaultDestinations
import com.dream.sports.events.filters.DHDefaultDestination
import com.dream.sports.pluggermodule.ApplicationCallback
import com.dream.sports.pluggermodule.IModuleProvider
import com.dream.sports.pluggermodule.PluggerLog
import com.dream.sports.pluggermodule.database.DBEvents
import com.dream.sports.pluggermodule.devicemanager.gsonNumberPolicyBuilder
import com.dream.sports.pluggermodule.network.NetworkState
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Construction starts work at once: it registers lifecycle callbacks and may launch a config
 * fetch, database reads and timers.
 */
@Instrumented
class EventsMediator
@Inject
constructor(private val eventsRepository: IEventDataSource,
            private val globalPropsManager: EventsGlobalPropsManager,
            moduleProvider: IModuleProvider) {

    // Throws ClassCastException if the provider's config is not an EventsConfig.
    private var eventsConfig: EventsConfig = moduleProvider.config as EventsConfig

    private val gson: Gson = gsonNumberPolicyBuilder()

    // In-house events waiting to be sent as a batch, kept in insertion order; adding an element
    // equal to one already present leaves the set unchanged.
    internal val entries: MutableCollection<EventBody> = Collections.synchronizedCollection(LinkedHashSet())
    // Events from batches whose send failed; postEvents moves them back into entries only after a
    // later send succeeds.
    internal val failQueue: MutableCollection<EventBody> = Collections.synchronizedCollection(LinkedHashSet())
    // Events received before the client config has been fetched, held until processWaitQueue or
    // fetchUnFilteredEventsFromDB drains them.
    private val waitQueue: MutableCollection<Event> = Collections.synchronizedCollection(LinkedHashSet())
    // Callbacks for waiting events, keyed by eventId and changed only inside
    // synchronized(waitQueue). Soft references let a callback be collected under memory pressure,
    // in which case reference.get() returns null and that caller is not notified.
    private var callbackMap = HashMap<String, SoftReference<IEventCallback>>()
    private var timer: Timer? = null
    private var persistentTimer: Timer? = null
    // Read and written by the registered lifecycle callback.
    var activeActivityCount = 0

    // Written from timer threads and IO coroutines; tells processClientTriggerEvent and postEvents
    // whether a send timer must be started.
    @Volatile
    private var isTimerInitialized = false

    @Volatile
    private var isPersistentTimerInitialized = false

    // Logs any uncaught exception from coroutines launched in scope instead of letting it
    // propagate.
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        PluggerLog.e("EventsMediator", Exception(exception))
    }
    // Not reentrant: code already holding it must only launch new coroutines that lock it, never
    // lock it inline, or it would suspend forever.
    internal var mutex = Mutex()

    private val scope: CoroutineContext = Dispatchers.IO + exceptionHandler

    private lateinit var persistenceTimerTask: TimerTask

    private val UNIQUE_IDENTIFIER_KEY = "_pluggerEventId"


    // The API key header is set before the client config is fetched and before persisted events
    // are restored, because both can send right away.
    init {
        addLifeCycleCallbacks()
        eventsRepository.addAPIKeyToHeader()
        // Without blacklisting no config is needed, because handleEvent then bypasses the wait
        // queue entirely.
        if (eventsConfig.enableBlacklisting) {
            getClientConfigData()
        }
        // Restores both persisted queues and only then starts the timers, so restored entries can
        // go out on the first tick.
        if(eventsConfig.enableEventsPersistence){
            fetchFilteredEventsFromDB()
            fetchUnFilteredEventsFromDB()
            addTimelyPersistenceInterval()
            addTimelySendInterval()
        }
    }

    private fun addLifeCycleCallbacks() {
        (eventsRepository.getDevice().applicationContext as Application?)?.registerActivityLifecycleCallbacks(
            object : ApplicationCallback() {
                override fun getActiveActivities(): Int {
                    return activeActivityCount
                }

                override fun onApplicationInBackground() {
                    PluggerLog.d("EventsMediator", "onApplicationInBackground")
                    // moveFailQueueToEntries runs before storeEvents in the same coroutine, so
                    // storeEvents is launched only after it returns.
                    CoroutineScope(scope).launch {
                        this@EventsMediator.moveFailQueueToEntries()
                        storeEvents()
                    }
                    storeWaitQueueEvents()
                    // Timers are cancelled synchronously, while the save coroutines may still be
                    // running.
                    cancelAndPurgeTimer()
                    cancelAndPurgePersistentTimer()
                }

                override fun onApplicationInForeground() {
                    PluggerLog.d("EventsMediator", "onApplicationInForeground")
                    // Restores both queues and restarts both timers; isTimerInitialized was reset
                    // by the cancel on backgrounding.
                    fetchFilteredEventsFromDB()
                    fetchUnFilteredEventsFromDB()
                    addTimelySendInterval()
                    addTimelyPersistenceInterval()
                }

                override fun setActiveActivities(count: Int) {
                    activeActivityCount = count
                }
            }
        )
    }

    private fun addTimelyPersistenceInterval() {
        // A cancelled java.util.Timer cannot schedule again, so every start creates a new Timer
        // and a new task.
        persistentTimer = Timer()
        setPersistentTimerTask()
        // Delay equals period, so the first save happens one full interval after start;
        // Timer.schedule throws IllegalArgumentException for a negative delay or a non-positive
        // period.
        persistentTimer?.schedule(
            persistenceTimerTask,
            eventsConfig.persistenceConfig.persistentInterval,
            eventsConfig.persistenceConfig.persistentInterval
        )
        isPersistentTimerInitialized = true
    }

    private fun addTimelySendInterval() {
        // With batching off every event is posted immediately, so no send timer is needed.
        if (!eventsConfig.enableBatching) return
        timer = Timer()
        val timerTask=getTimerTask()
        try{
            timer?.schedule(
                timerTask,
                eventsConfig.batchingConfig.batchInterval,
                eventsConfig.batchingConfig.batchInterval
            )
        }catch (e: Exception){
            PluggerLog.e("EventsMediator::TimerFailed", "Error in timer task scheduling ${e.message}")
        }
        // Marks the timer as started so further enqueues do not create a second one.
        isTimerInitialized = true
    }

    private fun addToFailQueue(eventBatch: EventBatchInternal) {
        // The whole batch is re-queued; because failQueue is a set, an equal event already present
        // is kept once.
        failQueue.addAll(eventBatch.events)
    }

    private fun cancelAndPurgePersistentTimer() {
        // cancel stops the timer thread and purge drops its cancelled tasks; the flag is reset
        // only when a timer existed.
        persistentTimer?.run {
            cancel()
            purge()
            isPersistentTimerInitialized = false
        }
    }

    internal fun cancelAndPurgeTimer() {
        timer?.run {
            cancel()
            purge()
            isTimerInitialized = false
        }
    }


    private fun fetchFilteredEventsFromDB(){
        CoroutineScope(scope).launch {
            mutex.withLock {
                val listOfEvents= mutableListOf<EventBody>()
                // Ids of events already in entries are passed along with the request to the
                // repository.
                val entryIds = entries.map { it.eventId }
                val listOfDBEvents = eventsRepository.retrieveFilteredEventsFromDB(this, ArrayList(entryIds))
                PluggerLog.d("EventsMediator", "retrieved filtered events: ${listOfDBEvents.map { it.id }}")
                listOfDBEvents.forEach{
                    val payload = gson.fromJson(it.payload,EventBody::class.java)
                    listOfEvents.add(payload)
                }
                if(listOfEvents.isNotEmpty()) {
                    val dbIds = mutableListOf<String>()
                    listOfEvents.forEach { dbIds.add(it.eventId)
                        // Each restored event is re-submitted with its original eventId and
                        // isPriority false, so it gets a new timestamp and goes through normal
                        // batching or a full-batch send.
                        processClientTriggerEvent(it.eventName, it.params, false, it.eventId)
                    }
                    // Rows are cleared by the ids just re-submitted, so each restored event is
                    // read back once.
                    eventsRepository.clearDatabase(this, ArrayList(dbIds), "FILTERED", 1)
                    PluggerLog.d("EventsMediator", "fetchFilteredEventsFromDB.listOfDBEvents.isNotEmpty case: $listOfEvents")
                }
            }
        }
    }

    private fun fetchUnFilteredEventsFromDB(){
        CoroutineScope(scope).launch {
            mutex.withLock {
                val listOfEvents= mutableListOf<Event>()
                val waitIds = waitQueue.map { it.eventId }
                val listOfDBEvents = eventsRepository.retrieveUnFilteredEventsFromDB(this, ArrayList(waitIds))
                PluggerLog.d("EventsMediator", "retrieved unfiltered events: ${listOfDBEvents.map { it.id }}")
                listOfDBEvents.forEach {
                    val payload = gson.fromJson(it.payload, Event::class.java)
                    listOfEvents.add(payload)

                }
                if (listOfEvents.isNotEmpty()) {
                    val dbIds = mutableListOf<String>()
                    listOfEvents.forEach { dbIds.add(it.eventId) }
                    // Restored events join any events that are already waiting.
                    waitQueue.addAll(listOfEvents)
                    eventsRepository.clearDatabase(this, ArrayList(dbIds), "UNFILTERED", 1)
                    PluggerLog.d("EventsMediator", "listOfDBEvents.isNotEmpty case: $listOfEvents")
                }
                // The drain needs known default destinations. Snapshot and clear happen under the
                // waitQueue lock, so an event added concurrently is either in pending or stays
                // queued. Drained events are processed without callbacks, and processEvents
                // launches its own coroutine, so its mutex lock waits for this block to end.
                if (waitQueue.isNotEmpty() && ClientConfigHandler.defaultDestinationsMap.isNotEmpty()) {
                    val pending = synchronized(waitQueue) { ArrayList(waitQueue).also { waitQueue.clear() } }
                    pending.forEach{
                        processEvents(it)
                    }
                }
            }
        }
    }

    private fun getClientConfigData() {
        CoroutineScope(scope).launch {
            when (val result = eventsRepository.getClientConfigData(
                ClientConfigHandler.getQueryMap())) {
                is NetworkState.Success -> {
                    PluggerLog.i("EventsMediator", "getClientConfigData: network success")
                    var isSuccess = false
                    ClientConfigHandler.setClientConfigFetched(true)
                    // Round-trips the response data through JSON to convert it to
                    // ClientConfigResponse.
                    val jsonString = gson.toJson(result.data)
                    val clientConfig: ClientConfigResponse = gson.fromJson(jsonString, ClientConfigResponse::class.java)
                    // The config counts as successful and is cached only when both defaultAction
                    // and eventList are present. If only defaultAction is present, its
                    // destinations are set and then replaced by defaultDestinations below.
                    clientConfig.configData?.eventDestination?.defaultAction?.let {
                        ClientConfigHandler.setDefaultDestinations(
                            clientConfig.configData?.eventDestination?.defaultAction!!)
                        clientConfig.configData?.eventDestination?.eventList?.let {
                            ClientConfigHandler.setEventsReversedActions(
                                clientConfig.configData?.eventDestination?.eventList!!)
                            val eventsDataString = gson.toJson(clientConfig)
                            eventsRepository.saveClientConfigData("Plugger_Events_Client_Config",eventsDataString)
                            isSuccess = true
                        }
                    }
                    if (!isSuccess) {
                        ClientConfigHandler.setDefaultDestinations(defaultDestinations)
                    }
                    // Runs on every success path, so waiting events are released even when the
                    // built-in defaults are used.
                    processWaitQueue()
                }
                is NetworkState.Error -> {
                    PluggerLog.d("EventsMediator", "getClientConfigData: network error")
                    // Any failure falls back to the last cached config.
                    populateClientConfigFromLocal()
                }
                is NetworkState.APIException, null -> {
                    populateClientConfigFromLocal()
                }
            }
        }
    }

    private fun getTimerTask(): TimerTask {
        return object : TimerTask() {
            override fun run() {
                CoroutineScope(scope).launch {
                    // Timer callbacks run on the timer thread, so the batch work is moved into an
                    // IO coroutine.
                    this@EventsMediator.runTimerTask()
                }
            }
        }
    }

    private suspend fun populateClientConfigFromLocal(){
        val clientConfigData = eventsRepository.getClientConfigData("Plugger_Events_Client_Config")
        // Cached values are applied field by field, so a cache holding only defaultAction still
        // sets destinations. With no cache at all, only DHDefaultDestination is used.
        if (!clientConfigData.isNullOrEmpty()){
            val jsonString: ClientConfigResponse = gson.fromJson(clientConfigData, ClientConfigResponse::class.java)
            jsonString.configData?.eventDestination?.defaultAction?.let {
                ClientConfigHandler.setDefaultDestinations(
                    jsonString.configData?.eventDestination?.defaultAction!!)
            }
            jsonString.configData?.eventDestination?.eventList?.let {
                ClientConfigHandler.setEventsReversedActions(
                    jsonString.configData?.eventDestination?.eventList!!)
            }
        }else{
            PluggerLog.i("PlugEvents","Could not find ClientConfig data, Adding DH by default to destinations")
            ClientConfigHandler.setDefaultDestinations(DHDefaultDestination)
        }
        // Marked as fetched even on the fallback paths, before processWaitQueue reads the flag.
        ClientConfigHandler.setClientConfigFetched(true)
        processWaitQueue()
    }

    internal suspend fun postEvents(eventBatch: EventBatchInternal) {
        // Launches a separate coroutine, so this function returns before the send completes and
        // callers never see its outcome.
        CoroutineScope(scope).launch {
            when (val result = eventsRepository.send(eventBatch)) {
                is NetworkState.Success -> {
                    val eventList = mutableListOf<String>()
                    // Sent ids are collected only when the body is exactly "Success"; otherwise
                    // eventList stays empty and no ids are cleared below.
                    if (result.data == "Success") {
                        PluggerLog.i("EventsMediator::BatchSent", "Batch Sent Successfully, batch ids: ${eventBatch.events.map { it.eventId }}")
                        eventBatch.events.forEach { eventList.add(it.eventId) }
                    }
                    if (result.data == "Success" as String){
                        if(failQueue.isNotEmpty()){
                            PluggerLog.d("EventsMediator","Batch Sent Successfully, and saving to failQueue${failQueue.map { it.eventId }}")
                            // Only this snapshot is moved and removed, so events added to
                            // failQueue during the move stay there. A timer is ensured so the
                            // moved events go out on the next tick.
                            val failed = ArrayList(failQueue)
                            entries.addAll(failed)
                            if (!isTimerInitialized) {
                                addTimelySendInterval()
                            }
                            failQueue.removeAll(failed)
                        }
                    }
                    eventsRepository.clearDatabaseWithoutStatus(this, ArrayList(eventList), "FILTERED")
                }
                is NetworkState.Error -> {
                    PluggerLog.i("EventsMediator::BatchFailed", "Batch failed, NETWORK ERROR")
                    // Both failure kinds re-queue the whole batch for a later retry.
                    addToFailQueue(eventBatch)
                }
                is NetworkState.APIException, null -> {
                    PluggerLog.i("EventsMediator::BatchFailed", "Batch failed, API EXCEPTION $result")
                    addToFailQueue(eventBatch)
                }
            }
        }
    }

    private suspend fun processClientTriggerEvent(
        eventName: String,
        params: Map<String, Any>,
        isPriority: Boolean,
        eventId: String = UUID.randomUUID().toString()
    ) {
        val event = EventBody(eventName, params, System.currentTimeMillis(), eventId)
        // Priority events and all events with batching off bypass entries and are sent as a
        // one-event batch.
        if (isPriority || !eventsConfig.enableBatching) {
            //Send immediate
            val events = ArrayList<EventBody>()
            events.add(event)
            val eventBatch = EventBatchInternal(events)
            postEvents(eventBatch)
        } else {
            //Put in queue and wait
            try {
                entries.add(event)
            } catch (e: Exception) {
                PluggerLog.e("EventsMediator", e)
            }
            // For example, with batchSize 10 and 9 queued, adding a tenth gives 10 >= 10. All 10
            // are snapshotted, removed from entries, the timer is cancelled and the batch is
            // posted. The next non-full enqueue restarts the timer.
            if (entries.size >= eventsConfig.batchingConfig.batchSize) {
                val updatedBatch = setEventRequestFromQueue()
                // Removes only the snapshotted events, so any added concurrently stay for the next
                // batch.
                entries.removeAll(updatedBatch.events)
                cancelAndPurgeTimer()
                postEvents(updatedBatch)
            } else {
                if (!isTimerInitialized) {
                    addTimelySendInterval()
                }
            }
        }
    }

    private fun processEvents(event: Event,
                      reference: SoftReference<IEventCallback>? = null){
        CoroutineScope(scope).launch {
            mutex.withLock {
                // Filters a shallow copy, so the splitting does not change the caller's Event
                // object itself.
                val filteredEvents = ClientConfigHandler.filterEvents(event.destinations,event.copy())
                val eventResponse = HashMap<String,Event>()
                filteredEvents.forEach { filtered ->
                    addGlobalProps(filtered.value.event)
                    if(filtered.key == EventDestinations.IN_HOUSE){
                        processInHouseEvent(filtered.value)
                    }
                    if(filtered.key != EventDestinations.IN_HOUSE){
                        // Non-in-house results are keyed by the destination's toString and
                        // reported to the caller; in-house results are sent here instead.
                        eventResponse[filtered.key.toString()] = filtered.value.event
                    }
                }
                // Notification runs on the main thread as a child of this coroutine, with a
                // reference that may be null.
                launch(Dispatchers.Main) {
                    notifyEventCallback(reference, eventResponse)
                }
            }
        }
    }

    internal suspend fun processInHouseEvent(event: EnableEvent) {
        // A blank id is not forwarded, so processClientTriggerEvent generates a random UUID
        // instead.
        if(event.event.eventId.isNotEmpty()){
            processClientTriggerEvent(
                event.event.name, event.event.props,
                event.event.isPriority, event.event.eventId)
        }else {
            processClientTriggerEvent(
                event.event.name, event.event.props, event.event.isPriority)
        }
    }

    private suspend fun processWaitQueue() {
        // When the config is known, events and callbacks are taken out together under the
        // waitQueue lock, so each event is paired with the callback registered for it.
        if (ClientConfigHandler.dataFetched) {
            mutex.withLock {
                if (waitQueue.isNotEmpty()) {
                    val callbacks = HashMap<String, SoftReference<IEventCallback>>()
                    val pending = synchronized(waitQueue) {
                        callbacks.putAll(callbackMap)
                        callbackMap.clear()
                        ArrayList(waitQueue).also { waitQueue.clear() }
                    }
                    pending.forEach {
                        processEvents(it, callbacks[it.eventId])
                    }
                }
            }
        } else {
            mutex.withLock {
                if (waitQueue.isNotEmpty()) {
                    // Without config, each waiting callback receives an "ERROR_IN_CLIENT_CONFIG"
                    // error and the map is cleared, but the events stay in waitQueue for a later
                    // drain.
                    val references = synchronized(waitQueue) {
                        waitQueue.map { event -> callbackMap[event.eventId] }.also { callbackMap.clear() }
                    }
                    references.forEach { reference ->
                        reference?.get()?.error(Throwable("ERROR_IN_CLIENT_CONFIG"))
                    }
                }
            }
        }
    }

    private fun processWithoutFiltering(
        event: Event,
        reference: SoftReference<IEventCallback>? = null
    ) {
        CoroutineScope(scope).launch {
            // Delegates to the three-argument processWithoutFiltering with this mediator on an IO
            // coroutine.
            processWithoutFiltering(event, this@EventsMediator, reference)
        }
    }

    internal fun setEventRequestFromQueue(): EventBatchInternal {
        // Copies entries in insertion order, so the returned batch does not change when entries
        // changes later.
        val eventBody: MutableList<EventBody> = ArrayList()
        for (event in entries) {
            eventBody.add(event)
        }
        return EventBatchInternal(eventBody)
    }

    private fun setPersistentTimerTask(){
        persistenceTimerTask = object : TimerTask() {
            override fun run() {
                CoroutineScope(scope).launch {
                    this@EventsMediator.storePersistentEvents()
                }
            }
        }
    }

    // @Synchronized covers only launching the coroutine; the body is serialised by the mutex.
    @Synchronized
    internal fun storeEvents() {
        CoroutineScope(scope).launch {
            mutex.withLock {
                val events = mutableListOf<DBEvents>()
                entries.forEach {
                    val json = gson.toJson(it)
                    // Each entry is stored as JSON under "FILTERED" with its own timeStampToAdd
                    // and status 1, matching what fetchFilteredEventsFromDB reads and clears.
                    events.add(DBEvents(json, it.timeStampToAdd, "FILTERED",it.eventId, 1))
                }
                eventsRepository.persistEventBatch(this,events)
                PluggerLog.d("EventsMediator", "persisted main queue events: ${events.map { it.id }}")
            }
        }

    }

    @Synchronized
    internal fun storeWaitQueueEvents() {
        // Skips launching a coroutine when nothing is waiting.
        if (waitQueue.isEmpty()) return
        CoroutineScope(scope).launch {
            mutex.withLock {
                val events = mutableListOf<DBEvents>()
                // Serialises a locked snapshot, so the iteration cannot race with handleEvent
                // adding events. Rows use the save time and the "UNFILTERED" tag.
                synchronized(waitQueue) { ArrayList(waitQueue) }.forEach {
                    val json = gson.toJson(it)
                    events.add(DBEvents(json,System.currentTimeMillis(), "UNFILTERED", it.eventId, 1))
                }
                eventsRepository.persistEventBatch(this,events)
                PluggerLog.d("EventsMediator", "persisted wait queue events: ${events.map { it.id }}")
            }
        }
    }

    fun addGlobalProps(props: HashMap<String, Any>) {
        if(eventsConfig.shouldAddGlobalProps){
            // Passes a copy, so later changes to the caller's map do not reach the stored globals.
            globalPropsManager.addProps(HashMap(props))
        }
    }

    internal fun addGlobalProps(event: Event) {
        if(eventsConfig.shouldAddGlobalProps){
            // In Map.plus the right operand wins, so an event prop overrides a global with the
            // same key. The cast holds because plus builds a LinkedHashMap.
            event.props = (globalPropsManager.getGlobalProps() + event.props) as HashMap<String, Any>
        }
    }

    fun handleEvent(event: Event) {
        // Every call writes a fresh UUID into props. For example, an event with eventId "" gets
        // props["_pluggerEventId"] = u and eventId = u, while one with eventId "abc" keeps "abc"
        // and still gets a new u.
        val uid = UUID.randomUUID().toString()
        event.props[UNIQUE_IDENTIFIER_KEY] = uid
        if(event.eventId.isEmpty()){
            event.eventId = uid //Updates the eventId only if it is blank.
        }
        if(!eventsConfig.enableBlacklisting) {
            processWithoutFiltering(event)
        }else {
            // Events that arrive before the config is fetched wait; processWaitQueue or a
            // foreground drain later passes them through processEvents.
            if (!ClientConfigHandler.dataFetched) {
                waitQueue.add(event)
            } else {
                processEvents(event)
            }
        }
    }

    fun handleEvents(eventList: List<Event>) {
        for (event in eventList) {
            handleEvent(event)
        }
    }

    fun handleEvent(event: Event, iEventCallback: IEventCallback){
        val uid = UUID.randomUUID().toString()
        event.props[UNIQUE_IDENTIFIER_KEY] = uid
        if(event.eventId.isEmpty()){
            event.eventId = uid //Updates the eventId only if it is blank.
        }
        if(!eventsConfig.enableBlacklisting) {
            processWithoutFiltering(event,SoftReference(iEventCallback))
        }else {
            if (!ClientConfigHandler.dataFetched) {
                // The callback and the event are added under one lock, so processWaitQueue never
                // sees the event without its callback. A repeated eventId replaces the earlier
                // callback.
                synchronized(waitQueue) {
                    callbackMap[event.eventId] = SoftReference(iEventCallback)
                    waitQueue.add(event)
                }
            } else {
                processEvents(event,SoftReference(iEventCallback))
            }
        }
    }
    // The same callback is registered for every event in the list, once per event.
    fun handleEvents(eventList: List<Event>, iEventCallback: IEventCallback) {
        for (event in eventList) {
            handleEvent(event,iEventCallback)
        }
    }
}
