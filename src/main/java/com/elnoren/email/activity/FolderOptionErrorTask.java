/*
 * Shows a failure toast naming the folder operation that failed: create, rename or delete.
 */
package com.elnoren.email.activity;

import com.elnoren.email.enums.FolderOption;
import com.elnoren.email.utils.ToastUtils;

class FolderOptionErrorTask implements Runnable {

    final CreateFolderActivity activity;
    final int optionType;

    FolderOptionErrorTask(CreateFolderActivity activity, int optionType) {
        this.activity = activity;
        this.optionType = optionType;
    }

    @Override
    public void run() {
        // optionType is compared with each FolderOption's type code; a code matching none of the
        // three shows no toast.
        if (optionType == FolderOption.CREATE.getType()) {
            ToastUtils.showText(activity, "创建失败");
        } else if (optionType == FolderOption.RENAME.getType()) {
            ToastUtils.showText(activity, "重命名失败");
        } else if (optionType == FolderOption.DELETE.getType()) {
            ToastUtils.showText(activity, "删除失败");
        }
    }
}
