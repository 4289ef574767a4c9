/*
 * Moves request results and progress updates onto the thread behind a given Handler. Each dispatch
 * method wraps its arguments in a CallbackTask and posts it, and the task calls the listener when
 * the Handler's Looper runs it. Errors are wrapped in a DeliveryInfo, so one task type covers
 * success, failure and progress.
 */
package com.melsatix.ad.plugin.network;

import android.os.Handler;

import com.melsatix.ad.plugin.network.bean.DeliveryInfo;
import com.melsatix.ad.plugin.network.bean.ProgressInfo;
import com.melsatix.ad.plugin.network.callback.ProgressListener;
import com.melsatix.ad.plugin.network.callback.ResponseListener;
import com.melsatix.ad.plugin.network.callback.TaskSubmitter;

/**
 * 分发请求结果到调用者线程环境
 *
 */
public class ResponseDispatcher {
    /**
     * Adapts Handler.post to the TaskSubmitter interface; post's boolean result is ignored.
     */
    private final TaskSubmitter poster;


    public ResponseDispatcher(final Handler handler) {
        poster = new TaskSubmitter() {
            @Override
            public void submit(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    public void dispatchProgress(final ProgressListener progressCallback, final ProgressInfo progressInfo) {
        poster.submit(new CallbackTask(null, null, null, progressCallback, progressInfo));
    }

    public void dispatchDelivery(final ResponseListener callback, final DeliveryInfo response) {
        poster.submit(new CallbackTask(callback, response, null, null, null));
    }

    public void dispatchError(final ResponseListener callback, final com.melsatix.ad.plugin.network.bean.Error error) {
        poster.submit(new CallbackTask(callback, new DeliveryInfo(error), null, null, null));
    }

    /**
     * Fields that don't apply to a given dispatch are null and are skipped in run. For example, a
     * progress task carries no listener, so delivery is never read for it.
     */
    private class CallbackTask implements Runnable {
        private final ResponseListener listener;
        private final DeliveryInfo delivery;
        private final Runnable finishAction;
        private final ProgressListener progressCallback;
        private final ProgressInfo progressInfo;

        public CallbackTask(final ResponseListener listener, final DeliveryInfo delivery,
                            final Runnable finishAction, final ProgressListener progressCallback, final ProgressInfo progressInfo) {
            this.listener = listener;
            this.delivery = delivery;
            this.finishAction = finishAction;
            this.progressCallback = progressCallback;
            this.progressInfo = progressInfo;
        }

        @Override
        public void run() {
            if (progressCallback != null) {
                progressCallback.onProgress(progressInfo);
            }
            if (listener != null) {
                // Every dispatch that passes a listener also passes a DeliveryInfo, so delivery is
                // non-null here. isSuccess selects onResponse with result or onError with error.
                if (delivery.isSuccess()) {
                    listener.onResponse(delivery.result);
                } else {
                    listener.onError(delivery.error);
                }
            }
            if (finishAction != null) {
                finishAction.run();
            }
        }
    }

}
