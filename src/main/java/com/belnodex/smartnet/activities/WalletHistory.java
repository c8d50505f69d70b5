/*
 * Lists the stored wallet transfers inside MainActivity's frameLayout. The rows are read from
 * DBHelper once, in onCreate, with the table chosen by the "connectionType" preference. They are
 * shown through an ArrayAdapter subclass that fills its own row layout. Transfers stored while the
 * screen is open appear only after it is opened again.
 */
package com.belnodex.smartnet.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodex.smartnet.MainActivity;
import com.belnodex.smartnet.R;
import com.belnodex.smartnet.helper.DBHelper;
import com.belnodex.smartnet.helper.PrefUtils;
import com.belnodex.smartnet.model.WalletHistoryData;

import java.util.List;

/**
 * The stored wallet transfers, newest first (the SMS table in SMS mode), or a note that there are
 * none.
 */
public class WalletHistory extends MainActivity {

    private ListView mWalletList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.wallet_history, frameLayout);
        // Rebuilds the options menu after the content is added.
        supportInvalidateOptionsMenu();
        bindViews();
    }

    private void bindViews() {
        mWalletList = (ListView) findViewById(R.id.walletList);
        // The ListView switches to this view by itself whenever the adapter holds no rows.
        mWalletList.setEmptyView(findViewById(R.id.emptyWalletText));

        DBHelper dbHelper = new DBHelper(this);
        List<WalletHistoryData> walletHistoryDataList;
        // Only the exact value "SMS" selects the SMS table; the default "" and "GPRS" both read
        // the network table.
        if (PrefUtils.getFromPrefs(this, "connectionType", "").equals("SMS")) {
            walletHistoryDataList = dbHelper.getWalletHistoryDataSMS();
        } else {
            walletHistoryDataList = dbHelper.getWalletHistoryData();
        }
        mWalletList.setAdapter(new WalletAdapter(walletHistoryDataList));
    }

    private class WalletAdapter extends ArrayAdapter<WalletHistoryData> {

        WalletAdapter(List<WalletHistoryData> items) {
            super(WalletHistory.this, R.layout.wallet_history_row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when scrolling. Every field is set again below, so a reused row
            // shows no text left over from an earlier item.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.wallet_history_row, parent, false);
            }
            // getItem returns the transfer at this position in the order DBHelper returned the
            // rows.
            WalletHistoryData item = getItem(position);
            ((TextView) convertView.findViewById(R.id.txtWalletDateTime)).setText(item.getDate() + " " + item.getTime());
            ((TextView) convertView.findViewById(R.id.txtWalletReceiver)).setText("To : " + item.getReceiverName());
            ((TextView) convertView.findViewById(R.id.txtWalletAmount)).setText("Amount : " + getString(R.string.Rs) + " " + item.getAmount());
            ((TextView) convertView.findViewById(R.id.txtWalletStatus)).setText("Status : " + item.getStatus());
            // SMS transfers are stored without the balance, which is known only from a reply.
            TextView balance = (TextView) convertView.findViewById(R.id.txtWalletBalance);
            // The text is set even when the line is hidden. For example, a balance of "150" shows
            // "Balance : " plus the Rs string and "150".
            balance.setText("Balance : " + getString(R.string.Rs) + " " + item.getCurrentBalance());
            // Visibility is set on every bind, because a reused row may have been hidden for an
            // earlier item. TextUtils.isEmpty treats both null and "" as empty, and GONE lets the
            // other lines close the gap.
            balance.setVisibility(TextUtils.isEmpty(item.getCurrentBalance()) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
