/*
 * Sends one file as a multipart form POST carrying the session request headers. Callers set the
 * public fields before calling upload, which reads them once at the start. An optional progress
 * listener is attached only to a per-call copy of the shared client. The response is either passed
 * to responseHandler or returned raw, cast to T.
 */
package app.ui;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evleno.model.SPUserInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class FileUploader<T> {

    private SPUserInfo userInfo;
    private File file;
    private String url;

    public String formFieldName;
    public String fileName;

    public ProgressInterceptor.ProgressListener interceptor;
    public ResponseParser<? extends T> responseHandler;

    public FileUploader(SPUserInfo userInfo, File file, String url) {
        this.userInfo = userInfo;
        this.file = file;
        this.url = url;
    }

    public final T upload() throws IOException {
        OkHttpClient client;
        // The public fields are copied once, so changing them during an upload has no effect on
        // that upload.
        ResponseParser<? extends T> handler = responseHandler;
        ProgressInterceptor.ProgressListener listener = interceptor;

        // Prepare session
        Request.Builder builder = new Request.Builder().url(url);
        UnreadSummary.addRequestHeaders(userInfo, builder);

        // Prepare form data
        RequestBody requestBody;
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        // Set the file
        String fieldKey = TextHelper.isEmpty(formFieldName) ? "file" : formFieldName;
        String fileKey = TextHelper.isEmpty(fileName) ? file.getName() : fileName;
        // The MIME type comes from the file's extension. For example, "notes.pdf" maps to
        // "application/pdf", while an unknown or missing extension falls back to
        // application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mediaType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
        RequestBody body = RequestBody.create(MediaType.parse(TextHelper.isEmpty(mediaType) ? "application/octet-stream" : mediaType), file);
        multipartBuilder.addFormDataPart(fieldKey, fileKey, body);

        // Create the request body
        requestBody = multipartBuilder.build();
        builder.post(requestBody);

        try {
            client = OkHttpUtils.getClient();

            // Add progress listener if available
            if (listener != null) {
                ProgressInterceptor interceptor = new ProgressInterceptor(listener);
                // newBuilder creates a copy that shares the base client's pools, so the
                // interceptor is added to this call only and the shared client is unchanged.
                client = client.newBuilder().addNetworkInterceptor(interceptor).build();
            }

            // Create the actual request and parse response
            Call call = client.newCall(builder.build());
            Response response = call.execute();
            // Without a handler the raw Response is returned through an unchecked cast, so such
            // callers must use Response or a supertype as T.
            return handler != null ? handler.parse(response) : (T) response;
        } catch (IOException e) {
            Logger.error("FileUploader", e.getMessage(), e);
            // Rethrow the exception
            throw e;
        }
    }
}
