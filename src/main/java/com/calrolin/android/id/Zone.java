/*
 * Keeps one shared record of the current player: the logged-in uid plus the role and server
 * details set by the game. Each getInstance call re-reads the login state. When a user is logged
 * in it copies the uid and reports it to TalkingData; when none is, it wipes every field, so role
 * and server values last only while a user stays logged in. Setters store a value and then call
 * sendidzone, and setServer_id also publishes the server to a static field and to TalkingData.
 */
package com.calrolin.android.id;

import com.calrolin.android.CommonBase;
import com.calrolin.android.Settings;
import com.calrolin.android.sdks.TalkingData;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;

/**
 * <p>
 * 游戏区信息类<br/>
 * Class Zone 保存游戏信息，主要为游戏的用户id、角色信息、游戏区服信息
 *
 * </p>
 */
public class Zone extends CommonBase {
    /**
     * Mirror of the last server id passed to setServer_id, readable without the instance.
     */
    public static String commonServer = null;

    private static Zone me = null;

    private String uid = null;
    private String role_id = null;
    private String role_name = null;
    private String server_id = null;
    private String server_name = null;

    private Zone() {
    }

    /**
     * 获取当前类的单例
     *
     * @return
     */
    public static Zone getInstance() {
        // Created on first use; every call, the first included, then refreshes the instance
        // through update.
        if (me == null) {
            me = new Zone();
        }
        me.update();
        return me;
    }

    /**
     * 类信息更新函数，调用后刷新内部用户信息及游戏信息
     */
    public void update() {
        if (UserCore.isLogin()) {
            uid = UserCore.getLoginUser().getUid();
            // TalkingData gets the common uid from Settings when one is set, otherwise this user's
            // uid. Example: common uid "c1" and user "u9" sends "c1"; with no common uid it sends
            // "u9".
            TalkingData.setUid(Cutil.checkNull(Settings.getCommonUid()) ? uid : Settings.getCommonUid());
        }
        else {
            // Logging out drops role and server data too, so the game has to set them again after
            // the next login.
            clear();
        }
    }

    /**
     * 清空游戏信息
     */
    public void clear() {
        uid = null;
        role_id = null;
        role_name = null;
        server_id = null;
        server_name = null;
    }

    /**
     * 判断当前游戏信息是否已初始化，主要为角色id、角色名字不为空
     *
     * @return
     */
    public boolean isInit() {
        // Needs the uid, role id and role name; server fields are not required here, unlike
        // isAllInit, which also needs the server id and server name.
        return !Cutil.checkNull(uid, role_id, role_name);
    }

    /**
     * 当前游戏信息所有参数都已初始化
     *
     * @return
     */
    public boolean isAllInit() {
        return isSetFinish();
    }

    public String getRole_id() {
        return role_id;
    }

    /**
     * @param role_id 角色id
     */
    public void setRole_id(String role_id) {
        this.role_id = role_id;
        sendidzone();
    }

    public String getRole_name() {
        return role_name;
    }

    /**
     * @param role_name 角色名字
     */
    public void setRole_name(String role_name) {
        this.role_name = role_name;
        sendidzone();
    }

    public String getServer_id() {
        return server_id;
    }

    /**
     * @param server_id 服务器id
     */
    public void setServer_id(String server_id) {
        // Updates commonServer and TalkingData's game server before sendidzone runs.
        this.server_id = server_id;
        commonServer = server_id;
        TalkingData.setGameServer(server_id);
        sendidzone();
    }

    public String getServer_name() {
        return server_name;
    }

    /**
     * @param server_name 服名字
     */
    @Deprecated
    public void setServer_name(String server_name) {
        this.server_name = server_name;
        sendidzone();
    }

    public String getUid() {
        return uid;
    }

    private boolean isSetFinish() {
        return !Cutil.checkNull(uid, role_id, role_name, server_id, server_name);
    }

    private void sendidzone() {
        if (isSetFinish()) {
        }
    }

}
