/*
 * Keeps one logged-in user in a static field, backed by a local xUtils table. setUser wipes the
 * table, stores the new user and caches it. getUser reads the cache first.
 */
package com.belvoria.xicai.model;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.belvoria.xicai.App;

import java.util.List;

public class LoginUserData {
    private static LoginUser loginUser;
    private static DbUtils dbUtils = DbUtils.create(App.getContext());
    public static void setUser(LoginUser u){
        try {
            dbUtils.deleteAll(LoginUser.class);
            if(u!=null){
                try {
                    dbUtils.save(u);
                } catch (DbException e) {
                    // If the first save fails, the table is dropped and the save is retried once.
                    // A second failure reaches the outer catch, yet the field is still set below.
                    dbUtils.dropTable(LoginUser.class);
                    dbUtils.save(u);
                    e.printStackTrace();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        loginUser = u;
    }

    public static LoginUser getUser() {
        if(loginUser == null){
            try {
                List<LoginUser> list = dbUtils.findAll(LoginUser.class);
                // When no row is stored, the cache stays null, so each later call queries the
                // table again.
                loginUser = (list == null || list.size()==0) ? null : list.get(0);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return loginUser;
    }
}
