/*
 * Static helpers that read files, URLs and streams fully into byte arrays and write byte arrays
 * back to files. They also compress a bitmap to JPEG bytes and decode an image file into a bitmap.
 * Most I/O errors are logged and turned into a false, null or partial result instead of being
 * thrown. getBitmap is the exception: it lets an IOException from the file descriptor escape. copy
 * chains toByteArray into writeFile, so a copy loads the whole source into memory first.
 */
package cn.weldanor.xuehuiyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class IOUtils {

    /**
     * The whole source is read into memory. On a read error the target is left untouched and
     * false is returned.
     */
    public static boolean copy(final File source, final File target) {
        // A missing or unreadable source, or a null target, returns false without touching the
        // disk.
        if (source != null && source.exists() && source.canRead()) {
            if (target != null) {
                byte[] data = toByteArray(source);
                return data != null && writeFile(target, data);
            }
        }
        return false;
    }

    /**
     * JPEG at quality 90 drops any alpha channel, so transparent pixels do not survive.
     */
    public static byte[] getBitmapData(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    public static boolean writeFile(File target, byte[] data) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            // A target with no parent path makes getParentFile() return null. The resulting
            // exception is caught below, and false is returned.
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            // Opening with append set to false truncates any existing file, so the target ends up
            // holding exactly the given data.
            out = new FileOutputStream(target, false);
            out.write(data);
            out.close();
            // Clearing the reference after a successful close stops the finally block from closing
            // the stream a second time. If the close itself fails, the catch runs and the result
            // stays false.
            out = null;
            result = true;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns null on a read error.
     */
    public static byte[] toByteArray(File file) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            // The file is read in 1024-byte chunks. A 2500-byte file, for example, takes reads of
            // 1024, 1024 and 452 bytes, and then read returns -1.
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return outStream.toByteArray();
    }

    /**
     * On an error this returns whatever arrived before the failure, possibly an empty array, never
     * null. Callers therefore cannot tell a failed download from a short one.
     */
    public static byte[] getByteArrayData(String url) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        InputStream inStream = null;
        try {
            inStream = new URL(url).openStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return outStream.toByteArray();
    }

    /**
     * The given stream is always closed here, so callers must not reuse it. A null stream fails
     * inside the try and yields an empty array.
     */
    public static byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
        return outStream.toByteArray();
    }

    public static Bitmap getBitmap(Context context, File imageFile) throws IOException {
        Bitmap bmp = null;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDensity = context.getResources().getDisplayMetrics().densityDpi;
        // ARGB_4444 asks the decoder for 2 bytes per pixel instead of the 4 used by ARGB_8888,
        // trading colour depth for memory.
        bfOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        FileInputStream in = null;
        // A missing, unreadable or zero-length file returns null without being opened.
        if (imageFile.exists() && imageFile.canRead() && imageFile.length() > 0L) {
            try {
                in = new FileInputStream(imageFile);
            } catch (FileNotFoundException e) {
                LogUtils.printStackTrace(e);
            }
            if (in != null) {
                try {
                    // An undecodable file yields null. An IOException from getFD() is thrown to
                    // the caller after the stream is closed.
                    bmp = BitmapFactory.decodeFileDescriptor(in.getFD(), null, bfOptions);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return bmp;
    }
}
