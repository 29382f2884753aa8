package com.belvoria.xicai.model;

/**
 * 课程章节
 */

public class Chapter {

    /**
     * 课节ID
     */
    public String kc_class_id;

    /**
     * 课节名称
     */
    public String class_name;

    /**
     * 课节时长
     */
    public String kc_shijian;

    /**
     * 讲师ID
     */
    public String teacher_id;

    /**
     * 讲师名称
     */
    public String teacher_name;

    /**
     * 是否通过考试（0-未通过，通过后也可以再次考试） （1-已通过）
     */
    public String adopt;
}
