/*
 * Collects the buyer's PAN card number, email and name before a payment, prefilling them from the
 * server and saving them back. afterInject reads the product, buy type, source, anchor name and
 * discount extras written by start, then fills the form and price labels and wires the buttons.
 * Submitting validates the fields, saves them through PayApi.insertUpdateBankcard and then calls
 * requestPay(1); the skip button calls requestPay(0) directly. The screen registers with EventBus
 * on setup and finishes when a PayStatus event arrives.
 */
package com.dorvolio.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dynamicload.framework.util.FrameworkUtil;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.PayApi;
import com.dorvolio.pay.PayHelper;
import com.telritix.metu.R;
import com.dorvolio.pay.requestAo.UserInfoBankcardParamAo;
import com.dorvolio.pay.response.SelectPanInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PanActivity extends BaseActivity {

    public LiveProductItem liveProductItem;
    public int buyType;
    /**
     * Read once when the activity object is constructed; loadPanInfo and submitPan both send its
     * userId.
     */
    UserInfoBean userInfo = UserStore.getRegister(FrameworkUtil.getContext()).userInfo;
    public int from;
    public String anchorname;//主播名字
    /**
     * Percentage taken off the shown price; it is 0 when the extra is absent.
     */
    public int discount;
    /**
     * Last record loaded from the server, or null until loadPanInfo succeeds; submitPan sends its
     * id back with the new details.
     */
    public SelectPanInfoBean panInfo;
    public EditText nameInput;
    public EditText panInput;
    public EditText mailInput;


    @Override
    protected int getLayoutId() {
        return R.layout.dateu_pan_pay_view;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // Registered first so payFinish can receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Extras must be loaded before the labels below read liveProductItem, buyType and
        // discount.
        loadIntentExtras();
        View submitView = findViewById(R.id.tv_submit);
        nameInput = findViewById(R.id.et_name);
        panInput = findViewById(R.id.et_pancard);
        mailInput = findViewById(R.id.et_mail);
        TextView tv_type = findViewById(R.id.tv_type);
        TextView tvName = findViewById(R.id.tv_name);
        // The load is asynchronous. The fields stay empty until the response arrives, and setText
        // then replaces whatever the user has typed.
        loadPanInfo();
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 2000 ms of the previous one are ignored, so a double tap does not
                // submit twice.
                if (ClickUtils.isFastClick(2000)) return;
                submitPan();
            }
        });
        findViewById(R.id.view_pay_no_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(2000)) return;
                requestPay(0);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (PayHelper.isTypeOne(buyType)) {
            tv_type.setText("Membership type");
        } else {
            tv_type.setText("Gem Type");
        }
        tvName.setText(liveProductItem.getName());
        TextView tvPriceShow = findViewById(R.id.tv_price_show);
        TextView tvPriceActual = findViewById(R.id.tv_price_actual);
        // The first character of the title is used as the currency symbol. The actual price is
        // price × (100 − discount) / 100.00, so a price of 200 with a discount of 10 shows 200 and
        // 180.0 after the symbol.
        if (!TextUtils.isEmpty(liveProductItem.getTitle())) {
            String symbol = liveProductItem.getTitle().substring(0, 1);
            tvPriceShow.setText(symbol + liveProductItem.getPrice());
            tvPriceActual.setText(symbol + liveProductItem.getPrice()*(100 - discount)/100.00);
        } else {
            // Without a title, the rupee sign is used with the same discount formula.
            tvPriceShow.setText("₹" + liveProductItem.getPrice());
            tvPriceActual.setText("₹" + liveProductItem.getPrice()*(100 - discount)/100.00);
        }
    }

    /**
     * panFlag is 1 after the PAN details are saved and 0 when the user pays without a card; it is
     * forwarded to onPayResult.
     */
    private void requestPay(int panFlag) {
        onPayResult(6, liveProductItem, panFlag);
    }

    public void onPayResult(int card, LiveProductItem liveProductItem, int panFlag) {
    }

    private void loadIntentExtras() {
        // Each field is filled from the extras written by start under the same keys; missing int
        // extras default to 0.
        liveProductItem = JsonUtils.fromJson(getIntent().getStringExtra("liveProductItem"), LiveProductItem.class);
        buyType = getIntent().getIntExtra("buyType", 0);
        from = getIntent().getIntExtra("from", 0);
        anchorname = getIntent().getStringExtra("anchorname");
        discount = getIntent().getIntExtra("discount",0);
    }

    public static void start(Context context, LiveProductItem liveProductItem, int buyType, int fromFlag, String anchorname,
                             int discount) {
        Intent intent = new Intent(context, PanActivity.class);
        // The product is serialized to JSON so it can travel as a string extra; loadIntentExtras
        // parses it back.
        intent.putExtra("liveProductItem", JsonUtils.toJson(liveProductItem));
        intent.putExtra("buyType", buyType);
        intent.putExtra("from", fromFlag);
        intent.putExtra("anchorname", anchorname);
        intent.putExtra("discount", discount);
        context.startActivity(intent);
    }

    private void loadPanInfo() {
        UserInfoBankcardParamAo ao = new UserInfoBankcardParamAo();
        ao.userId = userInfo.userId;
        PayApi.selectBankcard(ao, new RetrofitCallback<SelectPanInfoBean>() {
            @Override
            public void onSuccess(SelectPanInfoBean response) {
                panInfo = response;
                // A null response leaves the form untouched.
                if (panInfo != null) {
                    mailInput.setText(panInfo.email);
                    nameInput.setText(panInfo.cname);
                    panInput.setText(panInfo.citizenIdNo);
                }
            }
        });
    }

    private void submitPan() {
        UserInfoBankcardParamAo ao = new UserInfoBankcardParamAo();
        String pan = panInput.getText().toString().trim();
        String mail = mailInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        // Checks run in the order PAN, mail, name and reject only empty text; the first failure
        // shows a toast and stops the submit.
        if (TextUtils.isEmpty(pan)) {
            ToastUtils.show("Please input the correct PAN card");
            return;
        }
        if (TextUtils.isEmpty(mail)) {
            ToastUtils.show("Please input the correct Mail address");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("Please input the Name");
            return;
        }
        // With no loaded record, the literal string "null" is sent as the id.
        if (panInfo != null) {
            ao.id = panInfo.id;
        } else {
            ao.id = "null";
        }
        ao.citizenIdNo = pan;
        ao.userId = userInfo.userId;
        ao.email = mail;
        ao.cname = name;
        PayApi.insertUpdateBankcard(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                // The payment step starts only from onSuccess, after the server accepts the
                // details; no other callback is overridden here.
                requestPay(1);
            }
        });
    }

    private boolean isMembershipType() {
        return buyType == 1;
    }

    /**
     * Delivered on the main thread; any PayStatus event closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
