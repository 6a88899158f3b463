/*
 * Sends one GET or POST request off the UI thread and turns the reply into a callback. The
 * constructor builds an HTTPS-capable client, addParam collects form pairs, and send builds the
 * request from them and starts the task, so parameters must be added before send. doInBackground
 * runs the request and maps exceptions to ErrorType values. onPostExecute, back on the UI thread,
 * checks the JSON body and calls the PendingCallback listener, passing a null error on success.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpRequestTask allow to perform http GET/POST request with optional
 * parameters. Http request are done in a separated thread with
 * AsyncTask<Void, Integer, RequestResult>. Constructor take the url to access,
 * and the type of request to perform (GET or POST).
 * 
 * Params added will be URL encoded and then added to the request.
 * 
 */
public final class HttpRequestTask extends AsyncTask<Void, Integer, RequestResult> {

    private HttpMethod method;

    private HttpClient client;

    private HttpUriRequest request;

    private String url;

    /**
     * Name/value pairs kept in the order added, later encoded into the POST body or the GET query
     * string.
     */
    private List params = new LinkedList();

    private PendingCallback callback;

    public HttpRequestTask(String url, HttpMethod method) {

        this.url = url;

        this.method = method;
        // withTlsScheme returns null if TLS setup throws; the 60-second connection timeout below
        // is then skipped.
        client = withTlsScheme(new DefaultHttpClient());

        // Set timeout for Connection
        if (client != null)
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);

        this.request = null;

        callback = null;
    }

    public void setCallback(PendingCallback callback) {
        this.callback = callback;
    }

    public void addParam(String key, String value) {
        this.params.add(new BasicNameValuePair(key, value));
    }

    public void send() {

        switch (method) {
            case POST:
                HttpPost postRequest = new HttpPost(url);

                try {
                    // Add the entity to post
                    postRequest.setEntity(new UrlEncodedFormEntity(params));
                } catch (UnsupportedEncodingException e1) {
                    // The request is still stored and sent below, with no entity set.
                    Log.e("it.scanpay", "UnsupportedEncodingException exeption launch");
                }

                this.request = postRequest;
                break;

            case GET:
            default:
                String url = this.url;
                if (!url.endsWith("?"))
                    url += "?";

                String paramString = URLEncodedUtils.format(params, "utf-8");
                HttpGet getRequest = new HttpGet(url + paramString);
                this.request = getRequest;
                break;
        }

        // An AsyncTask can be executed only once, so each HttpRequestTask supports a single send.
        execute();
    }

    private RequestResult executeRequest() {
        try {
            // Any HTTP status counts as NONE_ERROR with the full body as the message; only
            // exceptions become errors.
            HttpResponse response = client.execute(this.request);
            HttpEntity respEntity = response.getEntity();

            return new RequestResult(ErrorType.NONE_ERROR,
                    EntityUtils.toString(respEntity));
        } catch (ConnectTimeoutException exception) {
            // ConnectTimeoutException and ClientProtocolException are both IOException subclasses,
            // so their catches must come before the IOException catch to be reached.
            return new RequestResult(ErrorType.CONNECTION_TIMEOUT, exception.toString());
        } catch (ClientProtocolException exception) {
            return new RequestResult(ErrorType.CONNECTION_ERROR, exception.toString());
        } catch (IOException exception) {
            return new RequestResult(ErrorType.CONNECTION_ERROR, exception.toString());
        }
    }


    /**
     * This method allows enabling TLS protocol for a specified client.
     *
     * @param client Client to be configured.
     * @return Configured client.
     */
    private static HttpClient withTlsScheme(HttpClient client) {
        try {
            // init with nulls uses the default key managers, trust managers and random source.
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // Default trust managers, so server certificates are verified
            sslContext.init(null, null, null);

            SSLSocketFactory socketFactory = new TlsSocketFactory(sslContext);

            // The host name is checked against the certificate names, with wildcard names
            // accepted.
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            ClientConnectionManager ccm = client.getConnectionManager();

            // https on port 443 is registered in the existing client's scheme registry, and a new
            // client is then built over that same connection manager and parameters.
            ccm.getSchemeRegistry().register(new Scheme("https", socketFactory, 443));

            return new DefaultHttpClient(ccm, client.getParams());
        }
        catch (Exception e) { }

        // Reached when any step above throws.
        return null;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        return executeRequest();
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        if (callback != null) {
            // The body must be JSON with "scan" equal to "success" for the listener to get a null
            // error. A missing key or unparsable body also yields TOKEN_ERROR.
            if (requestResult.errorType.equals(ErrorType.NONE_ERROR)) {
                RequestResult error = null;
                try {
                    // A "scan" value other than "success" means the token was refused
                    if (!new JSONObject(requestResult.message).getString("scan").equals("success")) {
                        error = new RequestResult(ErrorType.TOKEN_ERROR,
                                LocalizedStrings.getInstance().translate("Wrong Token"));
                    }
                } catch (JSONException e) {
                    error = new RequestResult(ErrorType.TOKEN_ERROR,
                            LocalizedStrings.getInstance().translate("Wrong Token"));
                }
                // owner is handed back unchanged so the listener can tell which caller the reply
                // belongs to.
                if (callback.listener != null) {
                    callback.listener.onResponse(callback.owner, error);
                }
            } else {
                // Every transport failure, including a timeout, reaches the listener as
                // CONNECTION_ERROR with the translated "Connection failed" text; the exception
                // text is not passed on.
                RequestResult error = new RequestResult(ErrorType.CONNECTION_ERROR,
                        LocalizedStrings.getInstance().translate("Connection failed"));
                if (callback.listener != null) {
                    callback.listener.onResponse(callback.owner, error);
                }
            }
        }
    }
}
