package com.ixnevel.corelib.core.network;

import android.os.Handler;
import android.os.Looper;

import com.galnerex.mrouter.core.BuildConfigs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevel.corelib.core.network.error.XSServerException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads every answer as {"code","msg","data"}: a non-zero code becomes an XSServerException (an
 * invalid token also runs BuildConfigs' token-invalid callback on the main thread, a timed-out one
 * its time-out callback, while the call's token is the stored one and its report has not come
 * yet); otherwise the body is handed over as text (String results) or through Gson.
 */
class XSConverterFactory extends Converter.Factory {

    private static final String TOKEN = "access-token";

    // the token of the call answered on this thread: the converter runs on the call's thread
    private static final ThreadLocal<String> sCallToken = new ThreadLocal<>();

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

    /**
     * The interceptor that keeps the token the request carries (a query or form parameter).
     */
    static Response keepToken(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String token = request.url().queryParameter(TOKEN);
        if (token == null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                token = TOKEN.equals(form.name(i)) ? form.value(i) : token;
            }
        }
        sCallToken.set(token);
        return chain.proceed(request);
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
        // the calls that fail with a token already reported (or dropped) change nothing; of those
        // that fail together, the first report that comes marks the token
        String token = sCallToken.get();
        BuildConfigs.TokenInvalidCallback invalid = configs.getTokenInvalidCallback();
        BuildConfigs.TimeOutCallBack timeOut = configs.getTimeOutCallBack();
        if (code == XSServerException.CODE_TOKEN_INVALID && invalid != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (configs.isTokenUnreported(token)) {
                    configs.setTokenReported();
                    invalid.onTokenInvalid();
                }
            });
        } else if (code == XSServerException.CODE_TOKEN_TIME_OUT && timeOut != null) {
            // the time-out dialog marks the token when it shows (only while home is on top)
            new Handler(Looper.getMainLooper()).post(() -> {
                if (configs.isTokenUnreported(token)) {
                    timeOut.onTimeOut();
                }
            });
        }
        throw new XSServerException(code, msg);
    }
}
