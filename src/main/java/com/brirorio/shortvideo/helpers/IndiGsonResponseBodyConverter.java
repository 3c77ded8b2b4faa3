/*
 * Retrofit converter that reads a response body with a Gson TypeAdapter. The body is read fully
 * into a string first, so that when parsing hits the end of input early the raw text can be logged
 * to Crashlytics before a new EOFException is thrown. Other IOExceptions pass through unlogged,
 * and the body is closed in every case.
 */
package com.brirorio.shortvideo.helpers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class IndiGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    IndiGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String body = value.string();
        JsonReader jsonReader = this.gson.newJsonReader(new StringReader(body));

        try {
            return this.adapter.read(jsonReader);
        } catch (EOFException ex) {
            try {
                // Logging can itself throw, so that failure is recorded instead.
                FirebaseCrashlytics.getInstance().log("Got Response " + body);
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (Exception oex) {
                FirebaseCrashlytics.getInstance().recordException(oex);
            }
            // The original exception is not chained, so callers see only this message; it was
            // already recorded above.
            throw new EOFException("Exception is EOF handled");

        } finally {
            value.close();
        }
    }
}
