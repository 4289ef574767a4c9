/*
 * Ties a WebView to the message bridge. The constructor gives the client this view and the load
 * info, flushMessageQueue asks the page for its queued messages, and handlerReturnData parses the
 * answer, passes each message to the default handler and queues replies. Replies collect in
 * mStartupMessage while that list is non-null; once it is set to null they go straight into the
 * page through dispatchMessage.
 */
package com.melsatix.ad.plugin.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.JsonParseException;
import com.melsatix.ad.plugin.bean.business.WebViewLoadInfo;
import com.melsatix.ad.plugin.log.Logger;
import com.melsatix.ad.plugin.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A WebView whose pages can send messages to the app and get answers. A page queues its
 * messages and loads a "yy://" address; the app then fetches the queue, which comes back as a
 * "yy://return/_fetchQueue/" address (see BridgeWebViewClient), hands each message to the default
 * handler and sends the answer back into the page.
 */
public class BridgeWebView extends WebView {

    private static final String TAG = "BRIDGEVIEW_LOG";

    private DefaultHandler mDefaultHandler;

    /**
     * Messages for the page held until its first load has finished; null from then on.
     */
    private List<Message> mStartupMessage = new ArrayList<Message>();

    public BridgeWebView(Context context, WebViewLoadInfo loadInfo) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this, loadInfo));
    }

    public void setDefaultHandler(DefaultHandler handler) {
        mDefaultHandler = handler;
    }

    public List<Message> getStartupMessage() {
        return mStartupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        mStartupMessage = startupMessage;
    }

    /**
     * Asks the page for its queued messages; they come back through handlerReturnData.
     */
    public void flushMessageQueue() {
        evaluateJavascript(BridgeUtil.JS_FETCH_QUEUE, null);
    }

    /**
     * Takes data a page hands back.
     *
     * @param url the decoded address "yy://return/" + function + "/" + data
     */
    public void handlerReturnData(String url) {
        String rest = url.substring(BridgeUtil.RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String function = slash < 0 ? rest : rest.substring(0, slash);
        // Only the queue fetch is answered; data returned by any other function is logged and
        // dropped.
        if (!BridgeUtil.FETCH_QUEUE.equals(function)) {
            Logger.warn(TAG, "no use for data returned by " + function);
            return;
        }
        Message[] messages;
        try {
            messages = JsonUtils.fromJson(slash < 0 ? "" : rest.substring(slash + 1), Message[].class);
        } catch (JsonParseException e) {
            Logger.error(TAG, "page messages are not JSON: " + url, e);
            return;
        }
        // A null array leaves nothing to answer and nothing queued.
        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            // With no handler set the answer stays null, but a reply is still sent, so the page's
            // callback runs.
            String answer = null;
            if (mDefaultHandler != null) {
                answer = mDefaultHandler.handle(message.getHandlerName(), message.getData());
            }
            // Only messages carrying a callbackId get a reply; the reply's responseId matches it,
            // so the page can find the waiting callback.
            if (message.getCallbackId() != null) {
                Message response = new Message();
                response.setResponseId(message.getCallbackId());
                response.setResponseData(answer);
                queueMessage(response);
            }
        }
    }

    private void queueMessage(Message message) {
        // While the startup list exists, replies are only added to it; sending them is left to
        // whoever reads it through getStartupMessage.
        if (mStartupMessage != null) {
            mStartupMessage.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    /**
     * Hands a message to the page.
     */
    public void dispatchMessage(Message message) {
        // The message's JSON is placed straight into the script call, so the page receives it as
        // an object literal.
        evaluateJavascript(String.format(BridgeUtil.JS_HANDLE_MESSAGE, JsonUtils.toJson(message)), null);
    }
}
