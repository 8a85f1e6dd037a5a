package com.belrivex.dorvolio.dorvolio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrivex.dorvolio.common.util.ScreenUtils;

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

import com.vivalab.remote.config.RemoteConfig;

public class GameWebPage extends DialogFragment implements DialogInterface.OnKeyListener {
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_TITLE = "webview_title";
    private WebView mWebView;
    String cookies;
    private List<HashMap> cssList;
    private Context mContext;
    String strTitle = "";
    String strUrl = "";
    private View view;
    public GameWebPage() {
    }

    public GameWebPage(String strUrl) {
        this.strUrl = strUrl;
        Bundle arguments = new Bundle();
        arguments.putString(WEBVIEW_URL, strUrl);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        strUrl = requireArguments().getString(WEBVIEW_URL);
        getDialog().setOnKeyListener(this);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.dorvolio_custom_dialog);
        inflater = inflater.cloneInContext(contextThemeWrapper);
        view = inflater.inflate(R.layout.activity_webview_layout_game, container);
        afterInject();
        return view;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initJsInterface() {
        cssList = getRemoteCssList();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(strTitle)) {
                    if (!TextUtils.isEmpty(title)) {
                        strTitle = title;
                    }
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (openedElsewhere(view.getContext(), url, strUrl)) {
                    return true;
                }
                CookieManager cm = CookieManager.getInstance();
                cookies = cm.getCookie(url);
                view.loadUrl(url);
                return true;
            }


            @Nullable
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
                dismissWaitLoading();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new WebActionBridge(mContext), "mobilejs");
    }

    /**
     * A url on another host than the page's opens in the browser, away from the page's native
     * bridge; true when it did.
     */
    static boolean openedElsewhere(Context context, String url, String pageUrl) {
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
        }
        return true;
    }

    private List<HashMap> getRemoteCssList() {
        List<HashMap> cssList = new ArrayList<>();
        try {
            String cssJson = RemoteConfig.getInstance().getString("RELEASE_WEBVIEW_CSS_JSON");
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

    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = ScreenUtils.getScreenWidth(mContext); // 宽度为屏幕宽度
            lp.height = ScreenUtils.getScreenHeight(mContext) * 9 / 10; // 高度为屏幕高度的十分之九
            lp.dimAmount = 0.5f; // 透明度
            // 全屏显示
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 设置底部显示
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);
        }
    }

    protected void afterInject() {
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.getSettings().setCacheMode(2);
        initJsInterface();
        mWebView.loadUrl(strUrl);
    }


    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    private void dismissWaitLoading() {

    }
}
