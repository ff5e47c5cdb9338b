package com.pridanor.together.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pridanor.together.api.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {

    /**
     * True for a text that is a web address (http or https).
     */
    public static boolean isLink(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Decodes a local image file; null when the file is missing or not an image.
     */
    public static Bitmap loadBitmap(String path, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The messages without repeats (MsgBean.equals: same id), first occurrence kept, order kept.
     */
    public static List<MsgBean> unique(List<MsgBean> msgs) {
        List<MsgBean> result = new ArrayList<MsgBean>();
        for (MsgBean msg : msgs) {
            if (!result.contains(msg)) {
                result.add(msg);
            }
        }
        return result;
    }
}
