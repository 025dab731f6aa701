/*
 * Base fragment that turns a view into a payment panel: showPayView attaches handlers to the
 * btnAlipay and btnWebChat buttons, then reveals the panel. Each tap builds a new helper for the
 * host activity and passes it the same subject, body and price captured at setup.
 */
package com.zalmerio.pay;

import android.view.View;

import com.zalmerio.pay.alipay.MyAlipayHelper;
import com.zalmerio.pay.webchatpay.MyWebChatPayHelper;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zensaro.parents.R;

public class PayFragment extends MyFragmentBase {

    protected void showPayView(View view, final String subject, final String body, final String price){

        view.findViewById(R.id.btnAlipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlipayHelper payHelper = new MyAlipayHelper(getActivity());
                payHelper.pay(subject, body, price);
            }
        });

        view.findViewById(R.id.btnWebChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebChatPayHelper payHelper = new MyWebChatPayHelper(getActivity());
                payHelper.pay(subject, body, price);
            }
        });

        // The panel becomes visible only after both buttons have their handlers.
        view.setVisibility(View.VISIBLE);
    }
}
