/*
 * Plain entity for one row of the PERMISSION table. PermissionDao writes it through the getters
 * and rebuilds it through the all-fields constructor or the setters.
 */
package com.oeasy.greendao;

/**
 * Entity mapped to table "PERMISSION" (greenDAO 2 style).
 */
public class Permission {

    /**
     * Boxed so that null can mean a row that is not inserted yet. PermissionDao sets it to the row
     * id after insert.
     */
    private Long id;
    private String permissionCode;
    private String permissionName;

    public Permission() {
    }

    public Permission(Long id, String permissionCode, String permissionName) {
        this.id = id;
        this.permissionCode = permissionCode;
        this.permissionName = permissionName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }
}
