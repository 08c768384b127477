/*
 * Stand-in for XXPermissions' OnPermission callback, which no registry here serves.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** isAll is true only when every requested permission was granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick is true when Android will no longer ask for these permissions. */
    void noPermission(List<String> denied, boolean quick);
}
