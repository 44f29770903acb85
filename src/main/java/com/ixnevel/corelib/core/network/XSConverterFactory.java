package com.ixnevel.corelib.core.network;

import android.os.Handler;
import android.os.Looper;

import com.galnerex.mrouter.core.BuildConfigs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevel.corelib.core.network.error.XSServerException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads every answer as {"code","msg","data"}: a non-zero code becomes an XSServerException (an
 * invalid token also runs BuildConfigs' token-invalid callback on the main thread, a timed-out one
 * its time-out callback, once per stored token); otherwise the
 * body is handed over as text (String results) or through Gson.
 */
class XSConverterFactory extends Converter.Factory {

    private final Gson mGson;
    private final GsonConverterFactory mGsonFactory;

    XSConverterFactory(Gson gson) {
        mGson = gson;
        mGsonFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return (Converter<ResponseBody, Object>) body -> {
            String json = body.string();
            JsonElement element = JsonParser.parseString(json);
            checkCode(element);
            return type == String.class ? json : mGson.fromJson(element, type);
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return mGsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    private static void checkCode(JsonElement element) {
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        int code = object.has("code") ? object.get("code").getAsInt() : 0;
        if (code == 0) {
            return;
        }
        String msg = object.has("msg") && !object.get("msg").isJsonNull() ? object.get("msg").getAsString() : "";
        BuildConfigs configs = BuildConfigs.getInstance();
        // the calls that fail with a token already reported (or dropped) change nothing
        if (code == XSServerException.CODE_TOKEN_INVALID && configs.getTokenInvalidCallback() != null
                && configs.reportTokenOnce()) {
            new Handler(Looper.getMainLooper()).post(configs.getTokenInvalidCallback()::onTokenInvalid);
        } else if (code == XSServerException.CODE_TOKEN_TIME_OUT && configs.getTimeOutCallBack() != null
                && configs.reportTokenOnce()) {
            new Handler(Looper.getMainLooper()).post(configs.getTimeOutCallBack()::onTimeOut);
        }
        throw new XSServerException(code, msg);
    }
}
