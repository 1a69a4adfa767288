package com.velnodex.admanagement;

/**
 * Interface to obtain associated events which may result in the onscreen Ad being fully, or
 * partially obscured.
 *
 * <table border="1">
 *     <tr>
 *         <th>Event</th>
 *         <th>Value</th>
 *         <th>Notes/Description</th>
 *     </tr>
 *     <tr>
 *         <td>VIEWSTATE</td>
 *         <td>onscreen,offscreen</td>
 *         <td>Indicates whether the 'thing' (video/visual ad) is on screen or off. Off screen is
 *             classed as being 100% obscured. Android have no such notion so currently the value
 *             for this event is reserved</td>
 *     </tr>
 *     <tr>
 *         <td>AUDIBLE</td>
 *         <td>on,off</td>
 *         <td>whether the 'thing' (video/audio ad) can be heard or not</td>
 *     </tr>
 *     <tr>
 *         <td>GEOMETRY</td>
 *         <td>$[x, y, width, height]%20(% of total ad area)</td>
 *         <td>Reserved - example $[1.0,1.0,5.0,2.0]%20(10% of total ad area). At 100% ad assumed
 *             to be video height x width px dimensions with x, y coordinates of top left corner
 *             being [0,0]</td>
 *     </tr>
 *     <tr>
 *         <td>PLAYHEAD</td>
 *         <td>duration in milliseconds [0,duration]</td>
 *         <td>Accompanying event carrying the media time of the thing (video/audio). If this has
 *             changed since last notified then the video is playing (unobstructed) otherwise video
 *             may be paused or stalled or buffering.</td>
 *     </tr>
 *     <tr>
 *         <td>VIEWSTATUSCHANGE</td>
 *         <td>onscreen,offscreen,occluded</td>
 *         <td>Android DNI</td>
 *     </tr>
 * </table>
 */
public interface VerificationEventHandler {

    /**
     * onVerificationEvent notifies any events which may affect the fully obscured ad status such
     * as audibility, video status (stalled, buffering, playing).
     * @param event name (VIEWSTATUS, AUDIBLE, GEOMETRY, PLAYHEAD)
     * @param value of the event (on/off for audible and viewstatus) duration (PLAYHEAD event)
     */
    void onVerificationEvent(String event, String value);
}
