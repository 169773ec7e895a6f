/* WebViewJavascriptBridge: page <-> Java (window.JsBridgeDispatcher). */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function toText(data) {
        if (data === undefined || data === null) {
            return null;
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function fromText(text) {
        if (typeof text !== 'string') {
            return text;
        }
        try {
            return JSON.parse(text);
        } catch (e) {
            return text;
        }
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },

        callHandler: function (handlerName, data, responseCallback) {
            var callbackId = null;
            if (responseCallback) {
                callbackId = 'page_cb_' + (uniqueId++) + '_' + new Date().getTime();
                callbacks[callbackId] = responseCallback;
            }
            window.JsBridgeDispatcher.sendMessageFromJs(handlerName, toText(data), callbackId);
        },

        /* message {handlerName, data, callbackId} from Java; the reply goes back by callbackId */
        _sendFromJava: function (messageJSON) {
            var message = JSON.parse(messageJSON);
            var callbackId = message.callbackId;
            var replied = false;
            var reply = function (responseData) {
                if (!replied) {
                    replied = true;
                    window.JsBridgeDispatcher.handleMessageFromJs(callbackId, toText(responseData));
                }
            };
            var handler = handlers[message.handlerName];
            if (!handler) {
                reply(null);
                return;
            }
            handler(fromText(message.data), reply);
        },

        /* envelope {callbackId, type, responseData} answering a callHandler */
        _handlerCallbackFromJava: function (envelopeJSON) {
            var envelope = JSON.parse(envelopeJSON);
            var callback = callbacks[envelope.callbackId];
            if (!callback) {
                return;
            }
            delete callbacks[envelope.callbackId];
            var data = envelope.responseData;
            if (envelope.type === 'json') {
                data = JSON.parse(data);
            } else if (envelope.type === 'null') {
                data = null;
            }
            callback(data);
        }
    };
})();
