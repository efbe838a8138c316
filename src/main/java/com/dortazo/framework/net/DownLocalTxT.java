/*
 * Downloads a list of config files in the background. Each map gives a "url" to fetch plus "cfg"
 * and "md5" values. doInBackground fetches the URLs in list order through loadFile. Only if every
 * download succeeds does onPostExecute hand each entry's cfg and md5 to SPUtil. The result always
 * reaches the callback from setReturnTrueOrFalse, which must be set before the task finishes.
 */
package com.dortazo.framework.net;

import android.content.Context;
import android.os.AsyncTask;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.cutominterface.IReturnTrueOrFalse;
import com.dortazo.mihuo.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownLocalTxT extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private List<Map<String, String>> list;

    public void setReturnTrueOrFalse(IReturnTrueOrFalse returnTrueOrFalse) {
        this.returnTrueOrFalse = returnTrueOrFalse;
    }

    private IReturnTrueOrFalse returnTrueOrFalse;

    public DownLocalTxT(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The execute arguments are ignored. An empty list gives true, and the first failed
        // download returns false at once, so later entries are not fetched and files already
        // downloaded stay.
        int i = 0;
        while (i < list.size()) {
            if (!loadFile(list.get(i).get("url"))) {
                return false;
            }
            i++;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            int i = 0;
            while (i < list.size()) {
                // Each entry's cfg key and md5 value go to SPUtil.getsharedPreferencesInfo as
                // one-element arrays under the "config" name, on the UI thread.
                SPUtil.getsharedPreferencesInfo(context,"config",null,new String[] {list.get(i).get("cfg")},new String[]{list.get(i).get("md5")});
                i++;
            }
        }
        returnTrueOrFalse.returnBoolean(result);
    }

    /**
     * Returns true only when the file was fetched and renamed into place. A URL with no "/" or any
     * IOException gives false.
     */
    public boolean loadFile(String url) {
        try {
            File fileDir = new File(context.getResources().getString(R.string.myconfig));
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            if (url.contains("/")) {
                FileOutputStream fos;
                String tempUrl = url.substring(url.lastIndexOf("/") + 1,
                        url.length());
                File videofile = new File(context.getResources().getString(R.string.myconfig) + tempUrl);
                File tempfile = new File(videofile.getPath() + ".tmp");
                fos = new FileOutputStream(tempfile);
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    URL url_Video = new URL(url);
                    conn = (HttpURLConnection) url_Video
                            .openConnection();
                    // Connect and read timeouts are each 5000 ms.
                    conn.setConnectTimeout(5000 * 1);
                    conn.setReadTimeout(5000 * 1);
                    conn.connect();
                    is = conn.getInputStream();
                    byte[] buf = new byte[1024];
                    int length = 0;
                    while (true) {
                        length = is.read(buf);
                        if (length == -1) {
                            break;
                        }
                        fos.write(buf, 0, length);
                    }
                } finally {
                    // The nested finally blocks close the file, then the input stream, then
                    // disconnect, so each step runs even if an earlier close throws.
                    try {
                        fos.close();
                    } finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                        } finally {
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }
                // The old file is deleted and the temp file renamed only after a complete copy.
                // The result of renameTo is the return value.
                if (videofile.exists()) {
                    videofile.delete();
                }

                return tempfile.renameTo(videofile);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
