package com.belrivex.dorvolio.dorvolio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dynamicload.framework.app.AppContextHolder;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.utils.FileDownloader;
import com.vivalab.remote.config.RemoteConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebPage extends Activity {
  public static final String WEBVIEW_URL = "webview_url";
  public static final String WEBVIEW_TITLE = "webview_title";
  public static final String WEBVIEW_POST_DATA = "webview_postdata";
  private ImageView backButton;
  String strTitle = "";
  private View titleLayout;
  private TextView titleView;
  private View titleLine;
  private WebView mWebView;
  String cookies;
  private FileDownloader downloader;
  private String currentUrl;
  private Handler handler = new Handler(Looper.getMainLooper());
  private String pendingDownloadUrl;

  /**
   * Per-domain css entries read from the remote config, injected into matching pages.
   */
  private List<HashMap> cssList;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    WindowHelper.applyWindowStyle(this);
    WindowHelper.applyBarStyle(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview_layout);
    afterInject();
  }

  public void afterInject() {
    titleLayout = (View) findViewById(R.id.ll_title);
    backButton = (ImageView) findViewById(R.id.iv_back);
    titleView = (TextView) findViewById(R.id.tv_title);
    mWebView = (WebView) findViewById(R.id.webview);
    titleLine = (View) findViewById(R.id.view_line);
    downloader = new FileDownloader(this);
    LoadingDialog.getInstance(this).show();

    Bundle bundle = getIntent().getExtras();
    String strURL = "";
    String postData = "";
    if (bundle != null) {
      strURL = bundle.getString(WEBVIEW_URL);
      strTitle = bundle.getString(WEBVIEW_TITLE);
      postData = bundle.getString(WEBVIEW_POST_DATA);
    }
    titleView.setText(strTitle);
    if ("NO_TITLE".equals(strTitle)) {
      titleLayout.setVisibility(View.GONE);
      titleLine.setVisibility(View.GONE);
    } else {
      titleLayout.setVisibility(View.VISIBLE);
      titleLine.setVisibility(View.VISIBLE);
    }
    mWebView.getSettings().setCacheMode(2);
    initJsInterface();
    if (!TextUtils.isEmpty(postData)) {
      mWebView.postUrl(strURL, postData.getBytes());
    } else {
      mWebView.loadUrl(strURL);
    }
    Logger.logWithTag("H5URL", "H5URL  " + strURL);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  @SuppressLint("JavascriptInterface")
  private void initJsInterface() {
    cssList = getRemoteCssList();
    PayWebBridge payWebBridge = new PayWebBridge(mWebView);
    mWebView.addJavascriptInterface(payWebBridge, "mobilejs");
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
        if (TextUtils.isEmpty(strTitle)) {
          if (!TextUtils.isEmpty(title)) {
            strTitle = title;
            if (titleView != null) {
              titleView.setText(strTitle);
            }
          }
        }
      }
    });

    mWebView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (ContextCompat.checkSelfPermission(CommonWebPage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              // Permission is not granted
              pendingDownloadUrl = url;
              ActivityCompat.requestPermissions(CommonWebPage.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
              // Permission has already been granted
              startDownload(url);
            }
          }
        });
      }
    });
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http") && !url.startsWith("https")) {
          try {
            Logger.logWithTag("H5URL", "shouldOverrideUrlLoading: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
          } catch (Exception e) {
          }
          return true;
        }
        Logger.logWithTag("H5URL", "shouldOverrideUrlLoading: " + url);
        currentUrl = url;
        CookieManager cm = CookieManager.getInstance();
        cookies = cm.getCookie(url);
        view.loadUrl(url);
        return true;
      }


      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (cssList != null) {
          for (int i = 0; i < cssList.size(); i++) {
            HashMap hashMap = cssList.get(i);
            String domain = (String) hashMap.get("domain");
            String css = (String) hashMap.get("css");
            String js = (String) hashMap.get("js");
            if (request.isForMainFrame() && "GET".equalsIgnoreCase(request.getMethod())
                    && request.getUrl().toString().contains(domain)) {
              String data = getUrlData(request, cookies, css, js);
              if (data == null) {
                break;
              }
              InputStream inputStream = new ByteArrayInputStream(data.getBytes());
              return new WebResourceResponse("text/html", "utf-8", inputStream);
            }
          }
        }
        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        LoadingDialog.getInstance(CommonWebPage.this).hide();
        simulateTouch(mWebView);
      }
    });
    mWebView.getSettings().setJavaScriptEnabled(true);
  }

  private void simulateTouch(View webview) {
    if(currentUrl != null && currentUrl.contains("https://checkout.paykun.com/pay/")){
      Logger.logWithTag("H5URL", "clickMe");
      float x = ScreenUtils.dpToPx(AppContextHolder.getContext(), 60);
      float y = ScreenUtils.dpToPx(AppContextHolder.getContext(), 320);
      long downTime = SystemClock.uptimeMillis();
      long eventTime = SystemClock.uptimeMillis() + 100;
      int metaState = 0;
      webview.dispatchTouchEvent(
              MotionEvent.obtain(
                      downTime,
                      eventTime,
                      MotionEvent.ACTION_DOWN,
                      x,
                      y,
                      metaState
              )
      );
      webview.dispatchTouchEvent(
              MotionEvent.obtain(
                      downTime + 1000,
                      eventTime + 1000,
                      MotionEvent.ACTION_UP,
                      x,
                      y,
                      metaState
              )
      );

      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          float x = ScreenUtils.getScreenWidth(AppContextHolder.getContext()) / 2;
          float y = ScreenUtils.dpToPx(AppContextHolder.getContext(), 400);
          long downTime = SystemClock.uptimeMillis();
          long eventTime = SystemClock.uptimeMillis() + 100;
          int metaState = 0;
          MotionEvent motionEvent = MotionEvent.obtain(
                  downTime,
                  eventTime,
                  MotionEvent.ACTION_DOWN,
                  x,
                  y,
                  metaState
          );
          webview.dispatchTouchEvent(
                  motionEvent
          );
          MotionEvent motionEvent2 = MotionEvent.obtain(
                  downTime + 1000,
                  eventTime + 1000,
                  MotionEvent.ACTION_UP,
                  x,
                  y,
                  metaState
          );
          webview.dispatchTouchEvent(
                  motionEvent2
          );
        }
      }, 200);
    }
  }

  private List<HashMap> getRemoteCssList() {
    List<HashMap> cssList = new ArrayList<>();
    try {
      String cssJson = RemoteConfig.getInstance().getString("RELEASE_WEBVIEW_CSS_JSON");
      if (TextUtils.isEmpty(cssJson)) {
        cssJson = AppConfigs.getConfigValue("RELEASE_WEBVIEW_CSS_JSON");
      }
      Logger.logWithTag("H5URL", "getRemoteCssList: " + cssJson);
      JSONObject Json = null;
      try {
        Json = new JSONObject(cssJson);
        JSONArray Jarray = Json.optJSONArray("data");
        if (Jarray != null) {
          for (int i = 0; i < Jarray.length(); i++) {
            JSONObject Object = Jarray.optJSONObject(i);
            String domain = Object.optString("domain");
            String css = Object.optString("css");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("domain", domain);
            hashMap.put("css", css);
            cssList.add(hashMap);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return cssList;
  }

  private String inject(String html, String style, String script) {
    int index = html.indexOf("</head>");
    if (index > 0) {
      html = html.substring(0, index) + style
              + html.substring(index, html.length());
    } else {
      html = "<head>" + style + "</head>" + html;
    }

    index = html.indexOf("</body>");
    if (index > 0 && !TextUtils.isEmpty(script)) {
      html = html.substring(0, index) + script
              + html.substring(index, html.length());
    }
    return html;
  }

  private String getHtml(WebResourceRequest request, String cookies) {
    StringBuilder html = new StringBuilder();
    HttpURLConnection conn = null;
    InputStream ips = null;
    try {
      URL url = new URL(request.getUrl().toString());
      Map<String, String> requestHeaders = request.getRequestHeaders();

      conn = (HttpURLConnection) url.openConnection();
      Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, String> entry = iterator.next();
        System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
        if ("Accept-Encoding".equalsIgnoreCase(entry.getKey())) {
          continue;
        }
        conn.setRequestProperty(entry.getKey(), entry.getValue());
      }
      if (cookies != null && !cookies.isEmpty()) {
        conn.setRequestProperty("Cookie", cookies);
      }
      conn.setRequestMethod(request.getMethod());
      conn.connect();
      ips = conn.getInputStream();
      String encoding = "UTF-8";
      BufferedReader reader = new BufferedReader(new InputStreamReader(ips, encoding));
      String line = null;
      while ((line = reader.readLine()) != null) {
        html.append(line).append('\n');
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      if (ips != null) {
        try {
          ips.close();
        } catch (Exception ignored) {
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
    }
    return html.toString();
  }

  public String getUrlData(WebResourceRequest request, String cookies, String css, String js) {
    String html = getHtml(request, cookies);
    if (html == null) {
      return null;
    }
    if (!TextUtils.isEmpty(css)) {
      css = "<style>" + css.trim().replace("\n", "") + "</style>";
    }
    if (!TextUtils.isEmpty(js)) {
      js = "<script type=\"text/javascript\">" + js.trim().replace("\n", "") + "</script>";
    }
    String data = inject(html, css, js);
    return data;
  }

  private void startDownload(String url) {
    Toast.makeText(CommonWebPage.this, "Downloading...", Toast.LENGTH_SHORT).show();
    try {
      downloader.download(url);
    } catch (Exception e) {
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1 && pendingDownloadUrl != null) {
      String url = pendingDownloadUrl;
      pendingDownloadUrl = null;
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startDownload(url);
      }
    }
  }

  @Override
  public void onBackPressed() {
    if(mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onPause() {
    LoadingDialog.getInstance(this).hide();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (mWebView != null) {
      mWebView.setVisibility(View.GONE);
      mWebView.removeAllViews();
      mWebView.destroy();
    }

    if(UserSessionState.isAudioOn){
      UserSessionState.isAudioOn = false;
      UserSessionState.isVideoOn = false;
    }
    super.onDestroy();
    System.gc();
  }
}
