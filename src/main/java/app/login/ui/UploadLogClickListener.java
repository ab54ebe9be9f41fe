/*
 * Click handler for uploading the operation log. With no last logged-in user ID it shows an error
 * dialog; otherwise it asks for confirmation, then zips the files in the cache Log_v1 folder whose
 * names contain the SHA-256 hex of that ID into GO_plus_<id>.zip in that folder. On success it
 * starts the owner's uploadLogTask on a new thread; on failure it deletes the partial zip and
 * shows an error. Zipping runs inside the dialog click callback, before the upload thread starts.
 */
package app.login.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.http.CommonUtils;
import timber.log.Timber;

public class UploadLogClickListener implements View.OnClickListener {
    public final InfoFragment owner;

    public UploadLogClickListener(InfoFragment owner) {
        this.owner = owner;
    }

    /**
     * Used in finally so a close failure cannot hide the outcome; null means the stream was
     * already closed or never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // lastUserId serves both as the has-logged-in check and as the key for picking log files.
        if (owner.logger.lastUserId == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
            builder.setTitle("錯誤");
            builder.setMessage("找不到記錄檔！請確認已登入")
                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }

                    });

            final AlertDialog alert = builder.create();

            if (!owner.getActivity().isFinishing())
                alert.show();

        } else {

            final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
            builder.setTitle("上傳操作記錄檔");
            builder.setMessage("是否進行上傳操作記錄檔！")
                    .setCancelable(false)
                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            boolean zipSuccess = true;

                            String id = owner.logger.lastUserId;
                            // The zip is written into the folder it reads from; the listing
                            // happens first, and the zip's name holds the raw ID rather than its
                            // hash, so it is not picked up as an input.
                            String filePath = owner.appInfo.cacheFile + "/Log_v1";

                            Timber.tag("InfoFragment").d(filePath);

                            String zipFileName = filePath + "/GO_plus_" + id + ".zip";

                            File srcDir = new File(filePath);
                            File[] fileList = srcDir.listFiles();

                            ArrayList<String> sourceFiles = new ArrayList<String>();
                            // fileList is null when the folder is missing or not a directory, and
                            // then no sources are collected.
                            for (int i = 0; fileList != null && i < fileList.length; i++) {
                                // The hash is recomputed for each file, and the test is a
                                // substring match, so a name only needs to contain it.
                                if (fileList[i].getName().contains(CommonUtils.sha256Hex(id))) {
                                    String absoluteFilePath = fileList[i].getAbsolutePath();
                                    File currentFile = new File(absoluteFilePath);
                                    if (currentFile.exists()) {
                                        sourceFiles.add(absoluteFilePath);
                                    } else {
                                        // A listed file that has vanished stops the scan, so every
                                        // file after it is skipped too.
                                        break;
                                    }
                                }
                            }

                            ZipOutputStream zos = null;
                            FileInputStream fis = null;
                            try {
                                zos = new ZipOutputStream(new FileOutputStream(new File(zipFileName)));

                                for (String str : sourceFiles) {
                                    File tobeZipFile = new File(str);
                                    // Held in the outer variable so finally can close it if a read
                                    // or write throws midway.
                                    fis = new FileInputStream(tobeZipFile);
                                    ZipEntry zipEntry = new ZipEntry(tobeZipFile.getName());
                                    zos.putNextEntry(zipEntry);

                                    // Copies in 1024-byte chunks; read returns -1 at end of file,
                                    // ending the loop.
                                    byte[] buffer = new byte[1024];
                                    int len;
                                    while ((len = fis.read(buffer)) > 0) {
                                        zos.write(buffer, 0, len);
                                    }

                                    zos.closeEntry();
                                    fis.close();
                                    // Clearing it after close keeps finally from closing it twice.
                                    fis = null;
                                }

                                // finish writes the zip's central directory, without which the
                                // archive cannot be read.
                                zos.finish();
                                zos.close();
                                zos = null;

                            } catch (FileNotFoundException e) {
                                // FileNotFoundException also covers failing to create the zip file
                                // itself.
                                e.printStackTrace();
                                zipSuccess = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                zipSuccess = false;
                            } finally {
                                closeQuietly(fis);
                                closeQuietly(zos);
                                // On failure the zip is removed so a partial archive is not left
                                // behind.
                                if (!zipSuccess) {
                                    new File(zipFileName).delete();
                                }
                            }

                            if (zipSuccess) {

                                // The upload starts only after the zip is fully written and
                                // closed.
                                new Thread(owner.uploadLogTask).start();

                            } else {
                                final AlertDialog.Builder builder2 = new AlertDialog.Builder(owner.getActivity());
                                builder2.setMessage("紀錄檔產生失敗！")
                                        .setCancelable(false)
                                        .setPositiveButton("確定", new DismissListener(owner));
                                if (!owner.getActivity().isFinishing())
                                    builder2.show();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            final AlertDialog alert = builder.create();

            if (!owner.getActivity().isFinishing())
                alert.show();
        }
    }
}
