/*
 * Loads the China region hierarchy in the background. doInBackground reads the asset china.json as
 * UTF-8 and parses it with Gson into a ChinaModel. A failure to open, read or parse is printed and
 * yields null, which then becomes the task's result.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 中国地区Json格式数据读取类
 */
public class AbsDistrictReadTask extends AsyncTask<Void, Integer, ChinaModel> {
    private Context context;

    public AbsDistrictReadTask(Context context) {
        this.context = context;
    }

    protected ChinaModel loadChinaModel(Void... params) {
        InputStream is = null;
        String json = null;
        // With a null context nothing is read and the result is null.
        if (context != null) {
            AssetManager assetManager = context.getResources().getAssets();
            try {
                is = assetManager.open("china.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (is != null) {
            try {
                // The buffer is sized by available() and filled by a single read call.
                byte[] bytes = new byte[is.available()];
                is.read(bytes);
                json = new String(bytes, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether or not the read succeeded.
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(json)) {
            return fromJson(json, ChinaModel.class);
        }
        return null;
    }

    /**
     * 数据源json转实体对象
     */
    public <E> E fromJson(String json, Class<E> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            // Because the text is first parsed to a JsonObject, input whose root is not an object,
            // such as an array, throws and ends in null.
            return new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected ChinaModel doInBackground(Void... params) {
        return loadChinaModel(params);
    }
}
