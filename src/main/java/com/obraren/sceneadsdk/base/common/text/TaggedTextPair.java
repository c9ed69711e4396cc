/*
 * Adds a fixed tag to a TextPair; getLabel returns the same tag as getTag, and toString puts the
 * tag before the parent's text.
 */
package com.obraren.sceneadsdk.base.common.text;

import androidx.annotation.NonNull;

import app.strings.StringDecoder;

/**
 * 带标签的文字对
 */

public class TaggedTextPair extends TextPair {

    private final String tag;

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return tag;
    }


    public TaggedTextPair(String tag) {
        this.tag = tag;
    }

    public TaggedTextPair(String tag, TextPair textPair) {
        this.tag = tag;
        copyFrom(textPair);
    }

    /**
     * 拷贝数据
     * @param src 原对象
     */
    public void copyFrom(TextPair src) {
        // A null source is ignored and leaves the pair's current values in place; otherwise the
        // setters replace empty text with EMPTY.
        if (src != null){
            setFirst(src.getFirst());
            setSecond(src.getSecond());
        }
    }


    @NonNull
    @Override
    public String toString() {
        return StringDecoder.decode("") + tag + StringDecoder.decode("") + super.toString();
    }
}
