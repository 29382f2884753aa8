/*
 * Serializable data holder for a user record, exposing its values as public fields with no logic
 * of its own.
 */
package com.belvoria.xicai.model;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * A fixed serialVersionUID stops Java deriving one from the class shape, so field changes
     * alone don't reject older serialized data.
     */
    private static final long serialVersionUID = 1859323625218203511L;

    public String addtime;
    public String dl;
    /**
     * id is the only numeric field. Every other value, times and money_ included, is kept as a
     * String.
     */
    public int id;
    public String money_;
    public String pass_word;
    public String type;
    public String updatetime;
    public String user_address;
    public String user_area;
    public String user_card;
    public String user_city;
    public String user_email;
    public String user_fzjg;
    public String user_kjzh;
    public String user_lxdh;
    public String user_mobil;
    public String user_name;
    public String user_qy;
    public String user_truename;
    public String user_xb;
    public String user_xxk_year;
    public String user_yzbm;
    public String work_address;


}
