// The page side of the app's message bridge (see jsbridge/BridgeWebView). The app runs this
// script when a page has loaded; the page then has window.WebViewJavascriptBridge, and document
// gets a "WebViewJavascriptBridgeReady" event.
//
//   WebViewJavascriptBridge.send(data, answerCallback)
//   WebViewJavascriptBridge.callHandler(handlerName, data, answerCallback)
//
// Messages wait in a queue; a hidden frame loads a "yy://" address to tell the app, which then
// calls _fetchQueue. That hands the queue back through a "yy://return/_fetchQueue/" address. The
// app's answers arrive through _handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }

    var queue = [];
    var told = false;
    var answerCallbacks = {};
    var lastId = 0;

    function hiddenFrame() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        document.documentElement.appendChild(frame);
        return frame;
    }

    // One frame tells the app that messages wait, the other hands them over, so neither load
    // cuts the other short.
    var tellFrame = hiddenFrame();
    var returnFrame = hiddenFrame();

    function post(handlerName, data, answerCallback) {
        var message = {
            data: typeof data === 'string' ? data : JSON.stringify(data)
        };
        if (handlerName) {
            message.handlerName = handlerName;
        }
        if (typeof answerCallback === 'function') {
            lastId += 1;
            message.callbackId = 'cb_' + lastId + '_' + new Date().getTime();
            answerCallbacks[message.callbackId] = answerCallback;
        }
        queue.push(message);
        if (!told) {
            told = true;
            tellFrame.src = 'yy://message_waiting/';
        }
    }

    var bridge = {
        send: function (data, answerCallback) {
            post(null, data, answerCallback);
        },

        callHandler: function (handlerName, data, answerCallback) {
            post(handlerName, data, answerCallback);
        },

        _fetchQueue: function () {
            var json = JSON.stringify(queue);
            queue = [];
            told = false;
            returnFrame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(json);
        },

        _handleMessageFromNative: function (message) {
            var callback = answerCallbacks[message.responseId];
            if (callback) {
                delete answerCallbacks[message.responseId];
                callback(message.responseData);
            }
        }
    };

    window.WebViewJavascriptBridge = bridge;

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = bridge;
    document.dispatchEvent(readyEvent);
})();
