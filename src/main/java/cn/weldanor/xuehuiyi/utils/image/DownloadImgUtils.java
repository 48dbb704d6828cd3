/*
 * Fetches images over HTTP with HttpURLConnection. One overload streams the response bytes
 * straight into a file and reports whether that succeeded. The other two decode the response into
 * a Bitmap sized for a target view, reading the stream twice: first for dimensions only, then,
 * after rewinding, for pixels with a sample size from ImageSizeUtil. Every overload catches all
 * exceptions, prints them and signals failure through its return value (false or null) instead of
 * throwing.
 */
package cn.weldanor.xuehuiyi.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
    public static boolean downloadImgByUrl(String urlStr, File file)
    {
        FileOutputStream fos = null;
        InputStream is = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);

            // The body is copied in 512-byte chunks until read returns -1 at end of stream. true
            // is returned only after the whole body has been written and flushed.
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // file stream close; close errors are ignored.
            try
            {
                if (is != null)
                    is.close();
            } catch (IOException e)
            {
            }

            try
            {
                if (fos != null)
                    fos.close();
            } catch (IOException e)
            {
            }

        }
        // This is reached only after an exception was caught and printed.
        return false;

    }


    public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview)
    {
        InputStream ins = null;
        Bitmap bitmap = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();

            ins = new BufferedInputStream(conn.getInputStream());
            // BufferedInputStream keeps every byte read after mark in memory. The limit of
            // Integer.MAX_VALUE lets reset rewind past the first decode however large the image
            // is.
            ins.mark(Integer.MAX_VALUE);//为该输入流做标记

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;//先decode图片的尺寸大小
            // With inJustDecodeBounds set, decodeStream fills opt's outWidth and outHeight without
            // building pixels, so its return value is not needed.
            BitmapFactory.decodeStream(ins, null, opt);

            //获取imageview的目标尺寸
            ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
            //计算inSampleSize
            opt.inSampleSize = ImageSizeUtil.caculateInSampleSize(opt, imageViewSize.width, imageViewSize.height);
            opt.inJustDecodeBounds = false;//重新回到该流里面读取
            // This rewinds to the mark so the second decode starts from the first byte; the first
            // pass has already consumed the stream.
            ins.reset();
            // decodeStream returns null if the data cannot be decoded, and any exception also
            // leaves bitmap null.
            bitmap = BitmapFactory.decodeStream(ins, null, opt);

            conn.disconnect();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (ins != null)
                    ins.close();
            } catch (IOException e)
            {
            }

        }
        return bitmap;
    }

    /**
     * The same two-pass decode as the ImageView overload, sized with ImageSizeUtil's
     * getImageViewSize overload for BootstrapCircleThumbnail.
     */
    public static Bitmap downloadImgByUrl(String urlStr, BootstrapCircleThumbnail imageview)
    {
        InputStream ins = null;
        Bitmap bitmap = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();

            ins = new BufferedInputStream(conn.getInputStream());
            ins.mark(Integer.MAX_VALUE);//为该输入流做标记

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;//先decode图片的尺寸大小
            BitmapFactory.decodeStream(ins, null, opt);

            //获取imageview的目标尺寸
            ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
            //计算inSampleSize
            opt.inSampleSize = ImageSizeUtil.caculateInSampleSize(opt, imageViewSize.width, imageViewSize.height);
            opt.inJustDecodeBounds = false;//重新回到该流里面读取
            ins.reset();
            bitmap = BitmapFactory.decodeStream(ins, null, opt);
            conn.disconnect();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (ins != null)
                    ins.close();
            } catch (IOException e)
            {
            }

        }
        return bitmap;
    }



}
