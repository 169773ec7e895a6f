package com.teltetix.iezvu.helper;

/** The EZBoard session's role ("host", ...): setRole tells the listener when the role changes. */
public class EzBoardHelper {

    public interface RoleListener {
        void onRoleChanged(String role);
    }

    private static final EzBoardHelper INSTANCE = new EzBoardHelper();

    private RoleListener roleListener;
    private String role;

    public static EzBoardHelper getInstance() {
        return INSTANCE;
    }

    /** Forgets the current role, so the next setRole is reported again. */
    public void reset() {
        role = null;
    }

    public void setRoleListener(RoleListener roleListener) {
        this.roleListener = roleListener;
    }

    public void setRole(String newRole) {
        if (newRole == null || newRole.equals(role)) {
            return;
        }
        role = newRole;
        if (roleListener != null) {
            roleListener.onRoleChanged(newRole);
        }
    }
}
