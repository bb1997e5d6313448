package app.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One shared OkHttpClient for the app's blocking HTTP calls: the helmet camera's commands and
 * files, and the API server. Every method runs on the caller's thread and throws IOException on
 * a network failure or a non-2xx answer.
 */
public final class OkHttpClientWrapper {

    private static volatile OkHttpClientWrapper instance;

    private final OkHttpClient client;

    /** Progress of downloadFile. */
    public interface DownloadListener {
        void onProgress(long total, long downloaded);

        void onFinish();

        void onFailure(Throwable e);
    }

    private OkHttpClientWrapper() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpClientWrapper getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientWrapper.class) {
                if (instance == null) {
                    instance = new OkHttpClientWrapper();
                }
            }
        }
        return instance;
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + request.url());
        }
        return response;
    }

    private String executeForText(Request request) throws IOException {
        try (Response response = execute(request)) {
            return response.body().string();
        }
    }

    /** GET, returning the body as text. */
    public String getText(String url) throws IOException {
        return executeForText(new Request.Builder().url(url).get().build());
    }

    /** GET, returning the body as a stream; the caller closes it. */
    public InputStream openStream(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build()).body().byteStream();
    }

    /** GET with the map as query parameters, returning the body as text. */
    public String getWithParams(String url, Map<String, String> params) throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("bad url " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return executeForText(new Request.Builder().url(builder.build()).get().build());
    }

    /** POST of the map as form fields, returning the body as text. */
    public String postFormFields(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return executeForText(new Request.Builder().url(url).post(form.build()).build());
    }

    /** Multipart POST of one file (field "file", named "upload" + ext), returning the body as text. */
    public String uploadBytes(String url, String ext, byte[] data) throws IOException {
        RequestBody file = RequestBody.create(MediaType.parse("application/octet-stream"), data);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "upload" + ext, file)
                .build();
        return executeForText(new Request.Builder().url(url).post(body).build());
    }

    /**
     * GET that writes the body to dir/name, reporting progress to the listener. A failure while
     * writing goes to listener.onFailure; a failed request throws.
     */
    public void downloadFile(String url, File dir, String name, DownloadListener listener) throws IOException {
        try (Response response = execute(new Request.Builder().url(url).get().build())) {
            ResponseBody body = response.body();
            long total = body.contentLength();
            long downloaded = 0;
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    listener.onProgress(total, downloaded);
                }
            } catch (IOException e) {
                listener.onFailure(e);
                return;
            }
            listener.onFinish();
        }
    }
}
