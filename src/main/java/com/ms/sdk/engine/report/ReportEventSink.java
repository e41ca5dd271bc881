/*
 * Sends the show-cycle reports of one ad type through EventLogger; each event name is the type's
 * prefix and the step. A report without an entity (nothing was being shown) is only logged.
 */
package com.ms.sdk.engine.report;

import com.ms.sdk.strings.AdConstants;

import common.lib.core.base.task.EventLogger;
import common.lib.core.util.Logger;

import java.util.HashMap;

public abstract class ReportEventSink {
    private final String prefix;

    protected ReportEventSink(String prefix) {
        this.prefix = prefix;
    }

    public void reportToShow(ReportEntity entity) {
        send(AdConstants.EVENT_TO_SHOW, entity);
    }

    public void reportShowFailed(ReportEntity entity) {
        send(AdConstants.EVENT_SHOW_FAILED, entity);
    }

    public void reportDidShow(ReportEntity entity) {
        send(AdConstants.EVENT_DID_SHOW, entity);
    }

    public void reportClick(ReportEntity entity) {
        send(AdConstants.EVENT_CLICK, entity);
    }

    public void reportClose(ReportEntity entity) {
        send(AdConstants.EVENT_CLOSE, entity);
    }

    public void reportReward(ReportEntity entity) {
        send(AdConstants.EVENT_REWARD, entity);
    }

    public void reportNotFound(String event, String placement) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AdConstants.KEY_PLACEMENT, placement);
        EventLogger.getInstance().setEvent(event).setParams(params).send();
    }

    private void send(String step, ReportEntity entity) {
        if (entity == null) {
            Logger.warn(prefix + step + " not reported: no ad being shown");
            return;
        }
        EventLogger.getInstance().setEvent(prefix + step).setParams(entity.toParams()).send();
    }
}
