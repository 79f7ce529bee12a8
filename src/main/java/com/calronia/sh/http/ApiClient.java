/*
 * Static helpers that send HTTP GET and multipart POST requests with Apache Commons HttpClient and
 * turn each response body into a String or an Android Bitmap. Each request method builds a new
 * client through getHttpClient and a method object through getHttpGet, getHttpPost or
 * getAdColumnHttpGet, and most run it inside a loop bounded by RETRY_TIME, releasing the
 * connection in a finally block. Bodies are read by getPostData or getBitmapPostData, which peek
 * at the first two bytes through getShort to decide whether to unzip the stream. Network failures
 * mostly come back as HttpDataConnet marker strings, an empty string or a null bitmap rather than
 * as exceptions, so callers must inspect the returned value.
 */
package com.calronia.sh.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lyn.wkxannotationlib.utils.netutils.NetUtil;
import com.calronia.sh.app.WKXApplication;
import com.calronia.sh.util.ConfigurationVariable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * api客户端接口，用于访问网络数据
 */
public class ApiClient {
    /**
     * Charset used for the client's content charset, for every StringPart value and for the POST
     * methods' own content charset.
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Attempt limit for every retry loop here: the counter is increased before the test, so with a
     * value of 1 the first failure makes time 1, 1 < 1 is false, and the else branch ends the loop
     * with no sleep and no second attempt.
     */
    private final static int RETRY_TIME = 1; //重试此数
    private final static int RETRY_TIMESEND = 1; //重试此数
    private final static int RETRY_FRIENDS = 1; //重试此数

    /**
     * Both limits are in milliseconds: 15 seconds to open a connection and 15 seconds of read
     * silence before a socket timeout.
     */
    private final static int TIMEOUT_CONNECTION = 15000;
    private final static int TIMEOUT_SOCKET = 15000;


    /**
     * 创建一个HttpClient对象
     *
     * @return
     */
    private static HttpClient getHttpClient() {
        // A new client per call and per attempt means no cookies, state or open connections carry
        // over from one request to the next.
        HttpClient httpClient = new HttpClient();
        httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        // The library's own retry handler with its default settings; it retries inside
        // executeMethod and is separate from the RETRY_TIME loops in the public methods.
        httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
                new DefaultHttpMethodRetryHandler());
        httpClient.getHttpConnectionManager().getParams()
                .setConnectionTimeout(TIMEOUT_CONNECTION); /* 设置连接时间 */
        httpClient.getHttpConnectionManager().getParams()
                .setSoTimeout(TIMEOUT_SOCKET); /* 设置读取时间 */
        // Request bodies that name no charset of their own are encoded as UTF-8.
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }

    /**
     * 创建一个HttpGet对象
     *
     * @param url
     * @return
     */
    private static GetMethod getHttpGet(String url) {
        // The GetMethod constructor throws on a URL it cannot parse; that exception is printed and
        // swallowed here, so the caller gets null instead.
        try {
            GetMethod httpGet = new GetMethod(url);
            // 设置 请求超时
            httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
            // Asks for a compressed reply; getPostData recognises gzip by its first two bytes
            // rather than by a response header, so compressed and plain bodies are both read.
            httpGet.addRequestHeader("accept-encoding", "gzip,deflate"); //支持gzip
            return httpGet;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * create HttpPost Method
     *
     * @param url
     * @return
     */
    private static PostMethod getHttpPost(String url) {
        PostMethod httpPost = new PostMethod(url);
        httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpPost.addRequestHeader("accept-encoding", "gzip,deflate"); //支持gzip
        httpPost.setRequestHeader("Connection", "Keep-Alive");
        // Every POST carries the caller's identity: userId comes from the stored login info, or is
        // empty when none is stored, and loginCode from ConfigurationVariable; both are read when
        // the method is built, so each attempt uses the current values.
        httpPost.setRequestHeader("userId",
                ConfigurationVariable.getLoginUserInfo(true) == null ? "" : String.valueOf(ConfigurationVariable.getLoginUserInfo(true).getUserId()));
        httpPost.setRequestHeader("loginCode",
                ConfigurationVariable.getCode());
        return httpPost;
    }

    /**
     * 创建一个HttpGet对象
     *
     * @param url
     * @return
     */
    private static GetMethod getAdColumnHttpGet(String url) {
        // Like getHttpGet but without the accept-encoding header; getNetBitmap uses it, and
        // getBitmapPostData still checks for gzip in case the server compresses anyway.
        try {
            GetMethod httpGet = new GetMethod(url);
            // 设置 请求超时
            httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
            return httpGet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 调用get请求并且结果 在post请求中获取轮询监听
     *
     * @param
     * @return
     */
    public static String http_get(String url) {
        // Stays empty when there is no network or the reply is not 200.
        String returnVal = "";
        int time = 0;

        // With no connection no request is sent and the empty string is returned.
        if (NetUtil.isNetworkConnected(WKXApplication.getAppContext())) { //有网络连接
            do {
                GetMethod httpGet = null;
                try {
                    HttpClient httpClient = getHttpClient();
                    httpGet = getHttpGet(url);

                    int statusCode = httpClient.executeMethod(httpGet);
                    // Only a 200 body is read; any other status leaves returnVal empty and still
                    // breaks out, so non-200 replies are never retried.
                    if (statusCode == HttpStatus.SC_OK) {
                        returnVal = getPostData(httpGet.getResponseBodyAsStream());
                    }
                    break;
                } catch (HttpException e) {
                    // 发生致命的异常，可能是协议不对或者返回的内容有问题
                    time++;
                    // This handler comes before the IOException one because HttpException extends
                    // IOException; protocol failures yield EXCEPTION_HTTP_DEADLY while plain I/O
                    // failures below yield EXCEPTION_HTTP_NET.
                    if (time < RETRY_TIME) {
                        try {
                            // One second between attempts; an interrupt just cuts the wait short
                            // and the loop carries on.
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        returnVal = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
                        e.printStackTrace();
                        break;
                    }
                } catch (IOException e) {
                    // 发生网络异常
                    time++;
                    if (time < RETRY_TIME) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        returnVal = HttpDataConnet.EXCEPTION_HTTP_NET;
                        e.printStackTrace();
                        break;
                    }
                } finally {
                    // 释放连接
                    httpGet.releaseConnection();
                }
            } while (time < RETRY_TIME);
        }
        return returnVal;
    }

    /**
     * get与post请求要求
     *
     * @param filePath
     * @param params
     * @return
     */
    public static String http_getFridsSendPost(String url, Map<String, Object> params, File filePath) {
        String returnVal = "";
        PostMethod httpPost = null;
        int time = 0;
        int fileLenth = 0;
        // One StringPart per map entry plus one slot for the file: two params and a file give 3
        // parts, a null map with a file gives 1, and with neither an empty multipart body is sent.
        if (filePath != null) {
            fileLenth = params == null ? 1 : params.size() + 1;
        } else {
            fileLenth = params == null ? 0 : params.size();
        }
        Part[] parts = new Part[fileLenth];
        int i = 0;
        if (params != null) {
            // Each value becomes text through String.valueOf, so a null value is sent as the word
            // null; part order follows the map's iteration order.
            for (String key : params.keySet()) {
                parts[i++] = new StringPart(key,
                        String.valueOf(params.get(key)), UTF_8);
            }
        }
        if (filePath != null) {
            try {
                // The file is always sent under the form field name file.
                parts[i++] = new FilePart("file", filePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

        }

        // The same parts array is reused on every attempt; the loop ends on the first reply that
        // is read or once time reaches RETRY_TIME.
        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpPost = getHttpPost(url);
                // The entity is rebuilt on each attempt because each attempt creates a new
                // PostMethod.
                httpPost.setRequestEntity(new MultipartRequestEntity(
                        parts, httpPost.getParams()));
                httpPost.getParams().setContentCharset(UTF_8);
                // The status code is ignored: the body of any reply, error pages included, is
                // returned as long as nothing throws.
                httpClient.executeMethod(httpPost);
                returnVal = getPostData(httpPost.getResponseBodyAsStream());
                break;
            } catch (Throwable e) {
                // Catching Throwable turns runtime exceptions and errors thrown while building,
                // sending or reading into the EXCEPTION_HTTP_DEADLY result instead of letting them
                // reach the caller.
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    returnVal = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
                    e.printStackTrace();
                    break;
                }
            } finally {
                // httpPost is null here only when the first getHttpPost call itself threw.
                if (httpPost != null)
                    httpPost.releaseConnection();
            }
        } while (time < RETRY_TIME);
        return returnVal;
    }


    /**
     * get与post请求要求
     *
     * @param filePath
     * @param params
     * @return
     */
    public static String http_getSendPost(String url, Map<String, Object> params, File filePath) {
        // Builds the same parts and follows the same retry and result rules as
        // http_getFridsSendPost.
        String returnVal = "";
        PostMethod httpPost = null;
        int time = 0;
        int fileLenth = 0;
        if (filePath != null) {
            fileLenth = params == null ? 1 : params.size() + 1;
        } else {
            fileLenth = params == null ? 0 : params.size();
        }
        Part[] parts = new Part[fileLenth];
        int i = 0;
        if (params != null) {
            for (String key : params.keySet()) {
                parts[i++] = new StringPart(key,
                        String.valueOf(params.get(key)), UTF_8);
            }
        }
        if (filePath != null) {
            try {
                parts[i++] = new FilePart("file", filePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

        }

        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpPost = getHttpPost(url);// 方式切换
                httpPost.setRequestEntity(new MultipartRequestEntity(
                        parts, httpPost.getParams()));
                httpPost.getParams().setContentCharset(UTF_8);
                httpClient.executeMethod(httpPost);
                returnVal = getPostData(httpPost.getResponseBodyAsStream());
                break;
            } catch (Throwable e) {
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    returnVal = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
                    e.printStackTrace();
                    break;
                }
            } finally {
                if (httpPost != null)
                    httpPost.releaseConnection();
            }
        } while (time < RETRY_TIME);
        return returnVal;
    }

    /**
     * get与post请求要求
     *
     * @param
     * @param
     * @return
     */
    public static String Https_Get(String url, Map<String, String> queries, Map<String, String> params) {
        // Appends the query string: the first entry gets ? and the rest &, in map iteration order,
        // so {a=1, b=x y} turns url into url?a=1&b=x+y.
        StringBuilder urlSb = new StringBuilder(url);
        if (queries != null && queries.keySet().size() > 0) {
            boolean firstFlag = true;
            Iterator iterator = queries.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = (Entry<String, String>) iterator.next();
                if (firstFlag) {
                    // Only values are encoded, with the one-argument URLEncoder.encode that uses
                    // the platform default charset; keys are appended as given.
                    urlSb.append("?" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
                    firstFlag = false;
                } else {
                    urlSb.append("&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
                }
            }
        }
        GetMethod httpGet = null;
        String responseBody = "";
        try {
            HttpClient httpClient = getHttpClient();
            /** use https */
            Protocol myhttps = new Protocol("https", new MySSLProtocolSocketFactory(), 443);
            // registerProtocol is static, so this socket factory handles https for every
            // HttpClient in the process from this call on, not only this request; 443 is the port
            // used when a URL names none.
            Protocol.registerProtocol("https", myhttps);
            /** use https end */
            httpGet = new GetMethod(urlSb.toString());
            // Unlike the methods above, this one has no retry loop and does not send the gzip or
            // login headers.
            int statusCode = httpClient.executeMethod(httpGet);
            if (statusCode == HttpStatus.SC_OK) {
                responseBody = getPostData(httpGet.getResponseBodyAsStream());
            } else {
                // A non-200 reply gives the text -1 rather than an empty string, and any exception
                // gives EXCEPTION_HTTP_DEADLY.
                responseBody = "-1";
            }

        } catch (Exception e) {
            responseBody = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
        } finally {
            // 释放连接
            if (httpGet != null) {
                httpGet.releaseConnection();
            }
        }
        return responseBody;
    }

    /**
     * get与post请求要求
     *
     * @param filePath
     * @param params
     * @return
     */
    public static String http_getPost(String url, Map<String, Object> params, File filePath) {
        String returnVal = "";
        int time = 0;
        PostMethod httpPost = null;
        int fileLenth = 0;
        if (filePath != null) {
            fileLenth = params == null ? 1 : params.size() + 1;
        } else {
            fileLenth = params == null ? 0 : params.size();
        }
        // Part layout is the same as in http_getFridsSendPost: one StringPart per entry, then the
        // file under the name file.
        Part[] parts = new Part[fileLenth];
        int i = 0;
        if (params != null) {
            for (String key : params.keySet()) {
                parts[i++] = new StringPart(key,
                        String.valueOf(params.get(key)), UTF_8);
            }
        }
        if (filePath != null) {
            try {
                parts[i++] = new FilePart("file", filePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

        }
        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpPost = getHttpPost(url);
                httpPost.setRequestEntity(new MultipartRequestEntity(parts,
                        httpPost.getParams()));
                httpPost.getParams().setContentCharset(UTF_8);
                httpClient.executeMethod(httpPost);
                returnVal = getPostData(httpPost.getResponseBodyAsStream());

                // Returning from inside the try still runs the finally block, so the connection is
                // released before the caller receives the body.
                return returnVal;
            } catch (Exception e) {
                // Only Exception is caught here, so errors propagate to the caller, and the
                // exception is not printed before the failure marker is returned.
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    returnVal = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
                    break;
                }
            } finally {
                if (httpPost != null) {
                    httpPost.releaseConnection();
                }
            }
        } while (time < RETRY_TIME);
        return returnVal;
    }

    /**
     * 调用get请求并且结果在post请求中获取轮询监听
     *
     * @param baseURL
     * @return
     */
    public static Bitmap getNetBitmap(String baseURL) throws Exception {
        // Downloads an image with a plain GET and decodes it; the status code is not checked, so
        // an error page is handed to the decoder, which yields null for bytes it cannot decode.
        Bitmap mBitmap = null;
        GetMethod httpGet = null;
        int time = 0;
        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpGet = getAdColumnHttpGet(baseURL);
                httpClient.executeMethod(httpGet);
                InputStream inStream = httpGet.getResponseBodyAsStream();
                mBitmap = getBitmapPostData(inStream);
                // The response stream is closed before the finally block releases the connection.
                inStream.close();
                break;
            } catch (HttpException e) {
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    // When the attempts run out the exception is printed and the method returns
                    // null, though its signature still declares Exception for anything else
                    // thrown.
                    e.printStackTrace();
                    break;
                }
            } catch (IOException e) {
                // 发生网络异常
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    e.printStackTrace();
                    break;
                }
            } finally {
                // 释放连接
                if (httpGet != null) {
                    httpGet.releaseConnection();
                }

            }
        } while (time < RETRY_TIME);
        return mBitmap;
    }

    /**
     * get与post请求要求
     *
     * @param
     * @param
     * @return
     */
    public static Bitmap getNetPhotoBitmap(String url, Map<String, Object> params) throws Exception {
        Bitmap btm = null;
        PostMethod httpPost = null;
        int time = 0;
        // Only string parts are built, one per entry; a null map gives an empty multipart body.
        int paramslLenth = params == null ? 0 : params.size();
        Part[] parts = new Part[paramslLenth];
        int i = 0;
        if (params != null) {

            for (String key : params.keySet()) {
                parts[i++] = new StringPart(key,
                        String.valueOf(params.get(key)), UTF_8);
            }
        }
        do {
            try {
                HttpClient httpClient = getHttpClient();
                // Goes through getHttpPost, so the image request carries the userId and loginCode
                // headers; unlike the text POST methods it does not set a content charset on the
                // method itself.
                httpPost = getHttpPost(url);
                httpPost.setRequestEntity(new MultipartRequestEntity(parts,
                        httpPost.getParams()));
                httpClient.executeMethod(httpPost);
                InputStream inStream = httpPost.getResponseBodyAsStream();
                // The reply is decoded as an image whatever its status, so a non-image reply gives
                // null.
                btm = getBitmapPostData(inStream);
                inStream.close();
                break;
            } catch (HttpException e) {
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    e.printStackTrace();
                    break;
                }
            } catch (IOException e) {
                // 发生网络异常
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    e.printStackTrace();
                    break;
                }
            } finally {
                // 释放连接
                if (httpPost != null) {
                    httpPost.releaseConnection();
                }
            }
        } while (time < RETRY_TIME);
        return btm;
    }

    /**
     * 读取响应数据
     *
     * @param pis 被处理数据
     * @return 字节(未压缩，解压转换成string类型)
     */
    public static String getPostData(InputStream pis) {
        // data is assigned only after the read loop ends, so any exception discards the partly
        // read text and the empty string is returned.
        String data = "";
        try {
            InputStream is = pis;
            BufferedInputStream bis = new BufferedInputStream(is);
            // mark(2) lets the two peeked bytes be pushed back by reset, so the decoder sees the
            // stream from its first byte.
            bis.mark(2);
            // read the first two bytes 读取前两个字节
            byte[] header = new byte[2];
            // read may return fewer than two bytes: with one byte the second stays 0, so
            // headerData cannot equal 0x1f8b and the stream is read as plain; with an empty stream
            // result is -1.
            int result = bis.read(header);
            // reset inputstream to the beginning 将输入流重置到开头
            bis.reset();
            // check if is GZIP check if is GZIP 验证前两个字节是否是GZIP格式的开头字节
            int headerData = getShort(header);
            // Gzip Stream 前两个字节: 0x1f8b
            if (result != -1 && headerData == 0x1f8b) {
                is = new GZIPInputStream(bis);
            } else {
                is = bis;
            }
            // 从inputstream中转换data
            InputStreamReader reader = new InputStreamReader(is, "utf-8");
            // Text is decoded as UTF-8 in 100-char chunks until read returns -1 at the end of the
            // stream.
            char[] databuffer = new char[100];
            int readSize = 0;
            StringBuffer sb = new StringBuffer();
            while ((readSize = reader.read(databuffer)) > 0) {
                sb.append(databuffer, 0, readSize);
            }
            data = sb.toString();
            // Closing bis also closes the stream passed in, so the caller cannot read it again
            // afterwards.
            bis.close();
            reader.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 获取网络图片信息
     *
     * @param pis 被处理数据
     * @return 解码后的图片(必要时先解压)
     */
    public static Bitmap getBitmapPostData(InputStream pis) {
        // Same gzip check as getPostData, but the stream is handed to BitmapFactory; any
        // exception, or data it cannot decode, gives null.
        Bitmap data = null;
        try {
            InputStream is = pis;
            BufferedInputStream bis = new BufferedInputStream(is);

            bis.mark(2);
            // read the first two bytes 读取前两个字节
            byte[] header = new byte[2];
            int result = bis.read(header);
            // reset inputstream to the beginning 讲输入流重置到开头
            bis.reset();
            // check if is GZIP check if is GZIP 测试输出GZIP前两个字节
            int headerData = getShort(header);
            // Gzip Stream 前两个字节: 0x1f8b
            if (result != -1 && headerData == 0x1f8b) {
                // Writes which path was taken to standard output on every call.
                System.out.println("HttpTask use GZIPInputStream");
                is = new GZIPInputStream(bis);
            } else {
                System.out.println("HttpTask not use GZIPInputStream");
                is = bis;
            }
            // 根据inputstream填充data
            data = BitmapFactory.decodeStream(is);
            bis.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 批量上传接口
     *
     * @param params
     * @param filePath
     * @return
     */
    public static String http_getBatchUploadPost(String url, Map<String, Object> params, ArrayList<File> filePath) {
        String returnVal = "";
        PostMethod httpPost = null;
        int time = 0;
        int fileLenth = 0;
        if (filePath != null) {
            // Part count is params plus files: 2 params and 3 files give 5 parts, and with no
            // params only the files are sent.
            fileLenth = params == null ? filePath.size() : params.size() + filePath.size();
        } else {
            fileLenth = params == null ? 0 : params.size();
        }
        Part[] parts = new Part[fileLenth];
        int i = 0;
        if (params != null) {
            for (String key : params.keySet()) {
                parts[i++] = new StringPart(key,
                        String.valueOf(params.get(key)), UTF_8);
            }
        }
        if (filePath != null) {
            try {
                for (int j = 0; j < filePath.size(); j++) {
                    // Every file goes under the same field name file, in list order, after all the
                    // string parts.
                    parts[i++] = new FilePart("file", filePath.get(j));
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        do {
            try {
                HttpClient httpClient = getHttpClient();
                httpPost = getHttpPost(url);
                httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));
                httpPost.getParams().setContentCharset(UTF_8);
                httpClient.executeMethod(httpPost);
                returnVal = getPostData(httpPost.getResponseBodyAsStream());
                // Returning inside the try still releases the connection through the finally block
                // before the body reaches the caller.
                return returnVal;
            } catch (Exception e) {
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    returnVal = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
                    e.printStackTrace();
                    break;
                }
            } finally {
                httpPost.releaseConnection();
            }
        } while (time < RETRY_TIME);
        return returnVal;
    }

    /**
     * 批量KXB_ZWB上传接口
     *
     * @param url
     * @param params
     * @param filePath
     * @return
     */
    public static String httpGetBatchUploadPost(String url, Map<String, Object> params, ArrayList<File> filePath) {
        // Same part layout and failure marker as http_getBatchUploadPost; here success leaves the
        // loop by break rather than by returning from inside the try.
        String returnVal = "";
        PostMethod httpPost = null;
        HttpClient httpClient = null;
        int time = 0;
        int fileLenth = 0;
        if (filePath != null) {
            fileLenth = params == null ? filePath.size() : params.size()
                    + filePath.size();
        } else {
            fileLenth = params == null ? 0 : params.size();
        }
        Part[] parts = new Part[fileLenth];
        int i = 0;
        if (params != null) {
            for (String key : params.keySet()) {
                parts[i++] = new StringPart(key,
                        String.valueOf(params.get(key)), UTF_8);
            }
        }
        if (filePath != null) {
            try {
                for (int j = 0; j < filePath.size(); j++) {
                    parts[i++] = new FilePart("file", filePath.get(j));
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        do {
            try {

                httpClient = getHttpClient();
                httpPost = getHttpPost(url);
                httpPost.setRequestEntity(new MultipartRequestEntity(
                        parts, httpPost.getParams()));
                httpPost.getParams().setContentCharset(UTF_8);
                httpClient.executeMethod(httpPost);
                // As in the other upload methods, the status code is not checked and any reply
                // body is returned.
                returnVal = getPostData(httpPost.getResponseBodyAsStream());
                break;

            } catch (Exception e) {
                time++;
                if (time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    returnVal = HttpDataConnet.EXCEPTION_HTTP_DEADLY;
                    e.printStackTrace();
                    break;
                }
            } finally {
                httpPost.releaseConnection();
            }
        } while (time < RETRY_TIME);
        return returnVal;
    }

    /**
     * short  two byte int
     *
     * @param b the byte array
     * @return int int
     */
    private static int getShort(byte[] b) {
        // Combines two bytes big-endian: 0x1f << 8 gives 0x1f00 and (byte)0x8b & 0xff gives 0x8b,
        // so the gzip magic bytes produce 0x1f8b. Only the second byte is masked, so a first byte
        // of 0x80 or more sign-extends to a negative value that never equals 0x1f8b.
        return (b[0] << 8) | (b[1] & 0xff);
    }
}
