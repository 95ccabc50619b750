package com.bytedance.ttgame.module.asr.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's result JSON, read by Gson; what it lacks keeps the defaults below. voiceTime is
 * not in it; it is set once the voice is uploaded, and written out only then.
 */
public class RecognitionResult {
    public String reqid;
    public List<ResultBean> result = new ArrayList<>();
    /**
     * Boxed so it stays null, which Gson leaves out of the written JSON until the voice is
     * uploaded.
     */
    public Long voiceTime;

    public static class ResultBean {
        public String text = "";
    }
}
