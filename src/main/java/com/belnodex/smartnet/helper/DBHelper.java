/*
 * Keeps the app's local SQLite record of operators, recharges and wallet transfers. Recharges and
 * transfers each use a pair of tables with the same columns: a plain one and one with an SMS
 * suffix. onCreate builds five tables, and onUpgrade drops and rebuilds them. Insert methods turn
 * their arguments into ContentValues rows. History readers walk a cursor newest-first by _id and
 * copy the columns into model objects. Update methods find recharge rows by their stored reference
 * id, or find SMS recharge rows by number and amount. getPendingRechargeId raises a per-row
 * counter each time it returns a row, so a pending recharge is handed out only a limited number of
 * times.
 */
package com.belnodex.smartnet.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.belnodex.smartnet.model.OperatorList;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.belnodex.smartnet.model.WalletHistoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * One helper opens the database lazily through getWritableDatabase. Every public method calls that
 * first, so callers never open the database themselves. Several update methods close it in their
 * finally block, and the next call reopens it the same way.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	private static final String DB_NAME = "mars_operator.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes every stored
	 * row.
	 */
	private static final int DB_VERSION = 3;

	public DBHelper(Context context) {
		// Passing null as the cursor factory gives the framework's default cursors. The file name
		// and version come from the constants above.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No insert in this class sets op_date_time. SQLite fills it at insert time with the
		// device's local clock, through the column default.
		String query = "CREATE TABLE " + DataTable.TABLE_OPERATOR + " ("
				+ DataTable._ID + " INTEGER PRIMARY KEY"
				+ "," + DataTable.COLUMN_OPID + " TEXT"
				+ "," + DataTable.CCOLUMN_OPTYPE + " TEXT"
				+ "," + DataTable.CCOLUMN_OPERATORNAME + " TEXT"
				+"," + DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime')));";
		db.execSQL(query);
		// The recharge table is the only one with the INTEGER counter column, which
		// getPendingRechargeId and CounterUPdate use to limit polling. It also holds the closing
		// balance written by insertRechargeTransaction.
		String query_recharge = "CREATE TABLE " + DataTable.TABLE_RECHARGE + " ("
				+ DataTable._ID + " INTEGER PRIMARY KEY"
				+ "," + DataTable.COLUMN_PARENTUSER + " TEXT"
				+ "," + DataTable.CCOLUMN_RECHARGE_NUMBER + " TEXT"
				+ "," + DataTable.CCOLUMN_RECHARGE_AMOUNT + " TEXT"
				+ "," + DataTable.CCOLUMN_RECHARGETYPE + " TEXT"
				+ "," + DataTable.COLUMN__OPERATORNAME + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_DATE + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_TIME + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_STATUS + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_REFMYID + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_REFMARSID + " TEXT"
				+ "," + DataTable.COLUMN__TRANSID + " TEXT"
				+ "," + DataTable.COLUMN__CURRENTBALANCE + " TEXT"
				+ "," + DataTable.COLUMN__CLOSINGBALANCE + " TEXT"
				+ "," + DataTable.COLUMN_OPID + " TEXT"
				+ "," + DataTable.COLUMN__COUNTER + " INTEGER"
				+"," + DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime')));";
		db.execSQL(query_recharge);

		// Same columns as the recharge table except counter, so SMS recharge rows can never match
		// the counter filter in getPendingRechargeId.
		String query_rechargeSMS = "CREATE TABLE " + DataTable.TABLE_RECHARGESMS + " ("
				+ DataTable._ID + " INTEGER PRIMARY KEY"
				+ "," + DataTable.COLUMN_PARENTUSER + " TEXT"
				+ "," + DataTable.CCOLUMN_RECHARGE_NUMBER + " TEXT"
				+ "," + DataTable.CCOLUMN_RECHARGE_AMOUNT + " TEXT"
				+ "," + DataTable.CCOLUMN_RECHARGETYPE + " TEXT"
				+ "," + DataTable.COLUMN__OPERATORNAME + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_DATE + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_TIME + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_STATUS + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_REFMYID + " TEXT"
				+ "," + DataTable.COLUMN__RECHARGE_REFMARSID + " TEXT"
				+ "," + DataTable.COLUMN__TRANSID + " TEXT"
				+ "," + DataTable.COLUMN__CURRENTBALANCE + " TEXT"
				+ "," + DataTable.COLUMN__CLOSINGBALANCE + " TEXT"
				+ "," + DataTable.COLUMN_OPID + " TEXT"
				+"," + DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime')));";
		db.execSQL(query_rechargeSMS);

		// Wallet transfers keep a single current balance per row. No closing balance or operator
		// columns exist here.
		String query_wallet = "CREATE TABLE " + DataTable.TABLE_WALLET + " ("
				+ DataTable._ID + " INTEGER PRIMARY KEY"
				+ "," + DataTable.CCOLUMN_SENDERNAME + " TEXT"
				+ "," + DataTable.CCOLUMN_RECEIVERNAME + " TEXT"
				+ "," + DataTable.CCOLUMN_TRANSACTIONTYPE + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFERAMOUNT + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFER_DATE + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFERTIME + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFERSTATUS + " TEXT"
				+ "," + DataTable.COLUMN__TRANS_ID + " TEXT"
				+ "," + DataTable.COLUMN__WALLETCURRENTBALANCE + " TEXT"
				+"," + DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime')));";
		db.execSQL(query_wallet);

		// Same shape as the wallet table, read back by getWalletHistoryDataSMS.
		String query_walletSMS = "CREATE TABLE " + DataTable.TABLE_WALLETSMS + " ("
				+ DataTable._ID + " INTEGER PRIMARY KEY"
				+ "," + DataTable.CCOLUMN_SENDERNAME + " TEXT"
				+ "," + DataTable.CCOLUMN_RECEIVERNAME + " TEXT"
				+ "," + DataTable.CCOLUMN_TRANSACTIONTYPE + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFERAMOUNT + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFER_DATE + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFERTIME + " TEXT"
				+ "," + DataTable.COLUMN__TRANSFERSTATUS + " TEXT"
				+ "," + DataTable.COLUMN__TRANS_ID + " TEXT"
				+ "," + DataTable.COLUMN__WALLETCURRENTBALANCE + " TEXT"
				+"," + DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime')));";
		db.execSQL(query_walletSMS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade path, whatever the old version, ends with empty tables. Nothing is
		// migrated.
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// A notes table is dropped as well, although onCreate never creates one. IF EXISTS keeps
		// this from failing when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS notes");
		for (String table : new String[]{DataTable.TABLE_OPERATOR, DataTable.TABLE_RECHARGE, DataTable.TABLE_RECHARGESMS,
				DataTable.TABLE_WALLET, DataTable.TABLE_WALLETSMS}) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Rebuilding through onCreate keeps the upgraded schema identical to a fresh install's.
		onCreate(db);
	}

	/**
	 * Inserts one row with no duplicate check. Calling it twice for the same operator stores two
	 * rows, which fetchAllOperatorByType and getOPCode would both see.
	 */
	public void insertOperator(OperatorList operator) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(DataTable.COLUMN_OPID, operator.getOpId());
		cv.put(DataTable.CCOLUMN_OPTYPE, operator.getOpType());
		cv.put(DataTable.CCOLUMN_OPERATORNAME, operator.getOpName());
		sqlDB.insert(DataTable.TABLE_OPERATOR, null, cv);
	}


	/**
	 * Returns every operator row whose type text equals the argument exactly. String.valueOf turns
	 * a null argument into the text "null", so null matches only rows whose type is literally that
	 * text.
	 */
	public List<OperatorList> fetchAllOperatorByType(String str) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<OperatorList> operatorListArrayList = new ArrayList<>();

		Cursor cInfo = db
				.rawQuery("select * from " + DataTable.TABLE_OPERATOR + " WHERE "+DataTable.CCOLUMN_OPTYPE+"=?",
						new String[]{String.valueOf(str)});
		// moveToFirst is false on an empty result, so the loop is skipped and an empty list is
		// returned.
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				OperatorList operatorList=new OperatorList();
				operatorList.setOpType(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_OPTYPE)));
				operatorList.setOpId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN_OPID)));
				operatorList.setOpName(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_OPERATORNAME)));
				operatorListArrayList.add(operatorList);
				cInfo.moveToNext();
			}
		}
		// The cursor is closed before returning. The database itself is left open for later calls.
		cInfo.close();
		return operatorListArrayList;
	}



	/**
	 * Removes every operator row in one statement. The table and its schema stay in place.
	 */
	public void deleteExistingOperator() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "delete from " + DataTable.TABLE_OPERATOR;
		db.execSQL(sql);
	}

	/**
	 * Argument to column mapping: transId goes to recharge_ref_id (the key every later update
	 * searches by), marsREf to recharge_ref_mars_id, marsTransId to recharge_ref_trans_id, and
	 * opcode to opid.
	 */
	public void insertRechargeTransaction(String number,String operator,String amopunt,String todaysDate,String todaysTime,String transId,
										  String marsREf,String status,String userid,String rechargeType,String marsTransId,String currBal,
										  String opcode,String closingBalance) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(DataTable.COLUMN_PARENTUSER,userid);
		cv.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
		cv.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amopunt);
		cv.put(DataTable.CCOLUMN_RECHARGETYPE,rechargeType);
		cv.put(DataTable.COLUMN__OPERATORNAME,operator);
		cv.put(DataTable.COLUMN__RECHARGE_DATE,todaysDate);
		cv.put(DataTable.COLUMN__RECHARGE_TIME,todaysTime);
		cv.put(DataTable.COLUMN__RECHARGE_STATUS,status);
		cv.put(DataTable.COLUMN__RECHARGE_REFMYID,transId);
		cv.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsREf);
		cv.put(DataTable.COLUMN__TRANSID,marsTransId);
		cv.put(DataTable.COLUMN__CURRENTBALANCE,currBal);
		// Each new recharge starts its counter at zero. The text "0" is stored as integer 0
		// because the column has INTEGER affinity, so the counter < 5 comparison in
		// getPendingRechargeId works numerically.
		cv.put(DataTable.COLUMN__COUNTER,"0");
		cv.put(DataTable.COLUMN__CLOSINGBALANCE,closingBalance);
		cv.put(DataTable.COLUMN_OPID,opcode);
		db.insert(DataTable.TABLE_RECHARGE, null, cv);
	}

	/**
	 * Reads the recharge table, not the SMS table, and fills all thirteen fields of each
	 * TransactionHistoryData.
	 */
	public List<TransactionHistoryData> getTransactionHistory() {
		SQLiteDatabase db = this.getWritableDatabase();
		List<TransactionHistoryData> transactionHistoryDataArrayList = new ArrayList<>();

		Cursor cInfo = db
				.rawQuery("select * from " + DataTable.TABLE_RECHARGE + " ORDER BY " + DataTable._ID + " DESC LIMIT 100",null);
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				TransactionHistoryData transactionHistoryData=new TransactionHistoryData();
				transactionHistoryData.setDate(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_DATE)));
				transactionHistoryData.setTime(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_TIME)));
				transactionHistoryData.setNumber(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGE_NUMBER)));
				transactionHistoryData.setAmount(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGE_AMOUNT)));
				transactionHistoryData.setStatus(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_STATUS)));
				transactionHistoryData.setMarsRefId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMARSID)));
				transactionHistoryData.setMyRefID(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));
				transactionHistoryData.setOperator(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__OPERATORNAME)));
				transactionHistoryData.setMarsTransId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSID)));
				transactionHistoryData.setCurrentBal(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__CURRENTBALANCE)));
				transactionHistoryData.setClosingBal(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__CLOSINGBALANCE)));
				transactionHistoryData.setType(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGETYPE)));
				transactionHistoryData.setOpID(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN_OPID)));
				transactionHistoryDataArrayList.add(transactionHistoryData);
				cInfo.moveToNext();
			}
		}
		cInfo.close();
		return transactionHistoryDataArrayList;
	}

	/**
	 * Same projection and 100-row cap as getTransactionHistory, kept to rows whose status text
	 * equals the argument exactly. A null argument becomes the text "null" through String.valueOf.
	 */
	public List<TransactionHistoryData> getTransactionHistoryByStatus(String status) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<TransactionHistoryData> transactionHistoryDataArrayList = new ArrayList<>();

		Cursor cInfo = db
				.rawQuery("select * from " + DataTable.TABLE_RECHARGE + " where "+DataTable.COLUMN__RECHARGE_STATUS+"=? "+" ORDER BY " + DataTable._ID + " DESC LIMIT 100",
						new String[]{String.valueOf(status)});
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				TransactionHistoryData transactionHistoryData=new TransactionHistoryData();
				transactionHistoryData.setDate(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_DATE)));
				transactionHistoryData.setTime(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_TIME)));
				transactionHistoryData.setNumber(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGE_NUMBER)));
				transactionHistoryData.setAmount(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGE_AMOUNT)));
				transactionHistoryData.setStatus(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_STATUS)));
				transactionHistoryData.setMarsRefId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMARSID)));
				transactionHistoryData.setMyRefID(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));
				transactionHistoryData.setOperator(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__OPERATORNAME)));
				transactionHistoryData.setMarsTransId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSID)));
				transactionHistoryData.setCurrentBal(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__CURRENTBALANCE)));
				transactionHistoryData.setClosingBal(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__CLOSINGBALANCE)));
				transactionHistoryData.setType(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGETYPE)));
				transactionHistoryData.setOpID(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN_OPID)));
				transactionHistoryDataArrayList.add(transactionHistoryData);
				cInfo.moveToNext();
			}
		}
		cInfo.close();
		return transactionHistoryDataArrayList;
	}

	/**
	 * Finds rows whose recharge_ref_id equals transId. It writes number, amount, status, both
	 * external reference ids and the same transId back. Every row sharing that id is changed.
	 */
	public void upDateTransactionData(String number,String amount,String status,String transId,String marsRef,
									  String marsTransId,String currentBal,String closebal){
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();

			cv.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
			cv.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amount);
			cv.put(DataTable.COLUMN__RECHARGE_STATUS,status);
			cv.put(DataTable.COLUMN__RECHARGE_REFMYID,transId);
			cv.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsRef);
			cv.put(DataTable.COLUMN__TRANSID,marsTransId);

			int rowsAffected = sqlDB.update(DataTable.TABLE_RECHARGE, cv, DataTable.COLUMN__RECHARGE_REFMYID + " = ?",
					new String[]{String.valueOf(transId)});
			// The logged count shows how many rows matched. It is 0 when no recharge has that
			// reference id, and nothing is thrown in that case.
			Log.e("1 rows affected", rowsAffected+"");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing here means the next call must reopen the database through
			// getWritableDatabase.
			sqlDB.close();
		}
	}

	/**
	 * Targets recharge_sms rather than recharge. It sets status, the mars reference, the
	 * transaction id and the current balance.
	 */
	public void upDateTransactionDataSMS(String number,String amount,String status,String transId,String marsRef,
									  String marsTransId,String currentBal){
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();

			cv.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
			cv.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amount);
			cv.put(DataTable.COLUMN__RECHARGE_STATUS,status);
			cv.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsRef);
			cv.put(DataTable.COLUMN__TRANSID,marsTransId);
			cv.put(DataTable.COLUMN__CURRENTBALANCE,currentBal);

			// Rows are matched by recharge number and amount together. For example, two SMS
			// recharges of 100 to the same number both get the new status and ids in one call.
			int rowsAffected = sqlDB.update(DataTable.TABLE_RECHARGESMS, cv, DataTable.CCOLUMN_RECHARGE_NUMBER + " = ? AND "
					+DataTable.CCOLUMN_RECHARGE_AMOUNT+" = ?", new String[]{String.valueOf(number), String.valueOf(amount)});
			Log.e("1 rows affected", rowsAffected+"");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDB.close();
		}
	}


	/**
	 * Returns up to 20 reference ids of recharges still waiting for a result, newest first. Each
	 * returned row has its counter raised by one.
	 */
	public List<String> getPendingRechargeId() {
		SQLiteDatabase db = this.getWritableDatabase();
		List<String> transactionHistoryDataArrayList = new ArrayList<>();

		Cursor cInfo = db
				.rawQuery("select "+DataTable.COLUMN__RECHARGE_REFMYID+" from " + DataTable.TABLE_RECHARGE + " WHERE "+DataTable.COLUMN__RECHARGE_STATUS+"='Pending' and "+
						DataTable.COLUMN__COUNTER+"<5"+" ORDER BY " + DataTable._ID + " DESC LIMIT 20",null);
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				transactionHistoryDataArrayList.add(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));
				// Each counter is raised while the row is being handed out. For example, a row
				// inserted with counter 0 is returned on five calls (counters 0 to 4 before each
				// raise) and left out from the sixth call on, once its counter reads 5.
				CounterUPdate(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));
				cInfo.moveToNext();
			}
		}
		cInfo.close();
		return transactionHistoryDataArrayList;
	}

	/**
	 * Returns 0 when no recharge row has this reference id. Otherwise it returns the counter of
	 * the first matching row; Integer.valueOf needs that value to be numeric text.
	 */
	public int getPreviousCounter(String myrefID){
		SQLiteDatabase db = this.getWritableDatabase();
		String counter = "0";
		String sql = "SELECT * from " + DataTable.TABLE_RECHARGE + " WHERE "+DataTable.COLUMN__RECHARGE_REFMYID+"=?";
		Cursor cursor = db.rawQuery(sql,new String[]{String.valueOf(myrefID)});
		if (cursor.moveToFirst()) {
			counter = cursor.getString(cursor.getColumnIndex(DataTable.COLUMN__COUNTER));

		}
		cursor.close();
		return Integer.valueOf(counter);
	}
	/**
	 * Read and write are two separate statements. The new value is computed in Java from
	 * getPreviousCounter and then written to every row with the same reference id.
	 */
	private void CounterUPdate(String myrefID){
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		// For example, a stored counter of 2 yields 3.
		int count = getPreviousCounter(myrefID)+1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(DataTable.COLUMN__COUNTER,count);

			int rowsAffected = sqlDB.update(DataTable.TABLE_RECHARGE, cv, DataTable.COLUMN__RECHARGE_REFMYID + " = ?",
					new String[]{String.valueOf(myrefID)});
			Log.e("1 rows affected", rowsAffected+"");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the database after every raise. The caller's loop keeps reading from its
			// already open cursor.
			sqlDB.close();
		}
	}

	/**
	 * Meant for status results on a known recharge. It matches recharge_ref_id against transId and
	 * replaces status, the transaction id and the current balance, leaving number, amount and the
	 * other ids untouched.
	 */
	public void upDateRechargeStatus(String status,String transId,String marsTransId,String currBal){
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();

			cv.put(DataTable.COLUMN__RECHARGE_STATUS,status);
			cv.put(DataTable.COLUMN__TRANSID,marsTransId);
			cv.put(DataTable.COLUMN__CURRENTBALANCE,currBal);

			int rowsAffected = sqlDB.update(DataTable.TABLE_RECHARGE, cv, DataTable.COLUMN__RECHARGE_REFMYID + " = ?",
					new String[]{String.valueOf(transId)});
			Log.e("1 rows affected", rowsAffected+"");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqlDB.close();
		}
	}

	/**
	 * Each row stores senderid in the sender column and receiverid in the receiver column. The
	 * transaction type is always written as DEBIT, whatever the caller passes.
	 */
	public void InsertWalletTransferData(String transId,String date,String time,String senderid,String receiverid,
										 String amount,String currentbalance,String status){
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(DataTable.CCOLUMN_SENDERNAME,senderid);
		cv.put(DataTable.CCOLUMN_RECEIVERNAME,receiverid);
		// Fixed text here: no argument in this class ever produces any other transaction type.
		cv.put(DataTable.CCOLUMN_TRANSACTIONTYPE,"DEBIT");
		cv.put(DataTable.COLUMN__TRANSFERAMOUNT,amount);
		cv.put(DataTable.COLUMN__TRANSFER_DATE,date);
		cv.put(DataTable.COLUMN__TRANSFERTIME,time);
		cv.put(DataTable.COLUMN__TRANSFERSTATUS,status);
		cv.put(DataTable.COLUMN__TRANS_ID,transId);
		cv.put(DataTable.COLUMN__WALLETCURRENTBALANCE,currentbalance);

		sqlDB.insert(DataTable.TABLE_WALLET, null, cv);
	}

	/**
	 * Same column mapping and fixed DEBIT type as InsertWalletTransferData, written to wallet_sms
	 * instead of wallet.
	 */
	public void InsertWalletTransferDataSMS(String transId,String date,String time,String senderid,String receiverid,
										 String amount,String currentbalance,String status){
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(DataTable.CCOLUMN_SENDERNAME,senderid);
		cv.put(DataTable.CCOLUMN_RECEIVERNAME,receiverid);
		cv.put(DataTable.CCOLUMN_TRANSACTIONTYPE,"DEBIT");
		cv.put(DataTable.COLUMN__TRANSFERAMOUNT,amount);
		cv.put(DataTable.COLUMN__TRANSFER_DATE,date);
		cv.put(DataTable.COLUMN__TRANSFERTIME,time);
		cv.put(DataTable.COLUMN__TRANSFERSTATUS,status);
		cv.put(DataTable.COLUMN__TRANS_ID,transId);
		cv.put(DataTable.COLUMN__WALLETCURRENTBALANCE,currentbalance);

		sqlDB.insert(DataTable.TABLE_WALLETSMS, null, cv);
	}

	/**
	 * Newest 100 wallet transfers by _id. Each row is mapped into a WalletHistoryData with date,
	 * time, parties, status, amount, id and balance.
	 */
	public List<WalletHistoryData> getWalletHistoryData() {
		SQLiteDatabase db = this.getWritableDatabase();
		List<WalletHistoryData> walletHistoryDataArrayList = new ArrayList<>();

		Cursor cInfo = db
				.rawQuery("select * from " + DataTable.TABLE_WALLET + " ORDER BY " + DataTable._ID + " DESC LIMIT 100",null);
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				WalletHistoryData transactionHistoryData=new WalletHistoryData();
				transactionHistoryData.setDate(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFER_DATE)));
				transactionHistoryData.setTime(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFERTIME)));
				transactionHistoryData.setSenderName(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_SENDERNAME)));
				transactionHistoryData.setReceiverName(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECEIVERNAME)));
				transactionHistoryData.setStatus(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFERSTATUS)));
				transactionHistoryData.setAmount(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFERAMOUNT)));
				transactionHistoryData.setTransId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANS_ID)));
				transactionHistoryData.setCurrentBalance(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__WALLETCURRENTBALANCE)));
				walletHistoryDataArrayList.add(transactionHistoryData);
				cInfo.moveToNext();
			}
		}
		cInfo.close();
		return walletHistoryDataArrayList;
	}

	/**
	 * Same mapping and 100-row cap as getWalletHistoryData, read from wallet_sms.
	 */
	public List<WalletHistoryData> getWalletHistoryDataSMS() {
		SQLiteDatabase db = this.getWritableDatabase();
		List<WalletHistoryData> walletHistoryDataArrayList = new ArrayList<>();

		Cursor cInfo = db
				.rawQuery("select * from " + DataTable.TABLE_WALLETSMS + " ORDER BY " + DataTable._ID + " DESC LIMIT 100",null);
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				WalletHistoryData transactionHistoryData=new WalletHistoryData();
				transactionHistoryData.setDate(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFER_DATE)));
				transactionHistoryData.setTime(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFERTIME)));
				transactionHistoryData.setSenderName(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_SENDERNAME)));
				transactionHistoryData.setReceiverName(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECEIVERNAME)));
				transactionHistoryData.setStatus(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFERSTATUS)));
				transactionHistoryData.setAmount(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSFERAMOUNT)));
				transactionHistoryData.setTransId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANS_ID)));
				transactionHistoryData.setCurrentBalance(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__WALLETCURRENTBALANCE)));
				walletHistoryDataArrayList.add(transactionHistoryData);
				cInfo.moveToNext();
			}
		}
		cInfo.close();
		return walletHistoryDataArrayList;
	}


	/**
	 * Fills the SMS table with the same identity and status columns as insertRechargeTransaction.
	 * The current balance, closing balance and opid columns start as null, and
	 * upDateTransactionDataSMS can later set the current balance.
	 */
	public void insertRechargeTransactionSMS(String number,String operator,String amopunt,String todaysDate,String todaysTime,String transId,
										  String marsREf,String status,String userid,String rechargeType,String marsTransId,String currBal,
										  String opcode) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(DataTable.COLUMN_PARENTUSER,userid);
		cv.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
		cv.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amopunt);
		cv.put(DataTable.CCOLUMN_RECHARGETYPE,rechargeType);
		cv.put(DataTable.COLUMN__OPERATORNAME,operator);
		cv.put(DataTable.COLUMN__RECHARGE_DATE,todaysDate);
		cv.put(DataTable.COLUMN__RECHARGE_TIME,todaysTime);
		cv.put(DataTable.COLUMN__RECHARGE_STATUS,status);
		cv.put(DataTable.COLUMN__RECHARGE_REFMYID,transId);
		cv.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsREf);
		cv.put(DataTable.COLUMN__TRANSID,marsTransId);

		db.insert(DataTable.TABLE_RECHARGESMS, null, cv);
	}

	/**
	 * Delegates with a null status, which the method below treats as no status filter.
	 */
	public List<TransactionHistoryData> getTransactionHistorySMS() {
		return getTransactionHistorySMSByStatus(null);
	}

	/**
	 * The same SMS history, kept to rows whose status text equals the argument exactly, as in
	 * getTransactionHistoryByStatus; a null status keeps every row.
	 */
	public List<TransactionHistoryData> getTransactionHistorySMSByStatus(String status) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<TransactionHistoryData> transactionHistoryDataArrayList = new ArrayList<>();

		// With no status given, the unfiltered query runs with null selection args. Otherwise the
		// status is bound as a single parameter.
		Cursor cInfo = status == null ? db
				.rawQuery("select * from " + DataTable.TABLE_RECHARGESMS + " ORDER BY " + DataTable._ID + " DESC LIMIT 100",null)
				: db.rawQuery("select * from " + DataTable.TABLE_RECHARGESMS + " where " + DataTable.COLUMN__RECHARGE_STATUS + "=? ORDER BY " + DataTable._ID + " DESC LIMIT 100",
						new String[]{status});
		if (cInfo.moveToFirst()) {
			while (!cInfo.isAfterLast()) {
				// Only ten fields are filled here. Closing balance, recharge type and opid are
				// left at whatever TransactionHistoryData starts with.
				TransactionHistoryData transactionHistoryData=new TransactionHistoryData();
				transactionHistoryData.setDate(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_DATE)));
				transactionHistoryData.setTime(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_TIME)));
				transactionHistoryData.setNumber(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGE_NUMBER)));
				transactionHistoryData.setAmount(cInfo.getString(cInfo.getColumnIndex(DataTable.CCOLUMN_RECHARGE_AMOUNT)));
				transactionHistoryData.setStatus(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_STATUS)));
				transactionHistoryData.setMarsRefId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMARSID)));
				transactionHistoryData.setMyRefID(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));
				transactionHistoryData.setOperator(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__OPERATORNAME)));
				transactionHistoryData.setMarsTransId(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__TRANSID)));
				transactionHistoryData.setCurrentBal(cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__CURRENTBALANCE)));
				transactionHistoryDataArrayList.add(transactionHistoryData);
				cInfo.moveToNext();
			}
		}
		cInfo.close();
		return transactionHistoryDataArrayList;
	}

	/**
	 * Looks up the operator id for a name, only among rows whose type is exactly 'M'. It returns
	 * an empty string when nothing matches.
	 */
	public String getOPCode(String opName){
        SQLiteDatabase db = this.getWritableDatabase();
        String OPID = "";
        String sql = "select * from " + DataTable.TABLE_OPERATOR + " where "+ DataTable.CCOLUMN_OPERATORNAME
                +"=? and "+DataTable.CCOLUMN_OPTYPE+"='M'";
        Cursor cInfo = db.rawQuery(sql,new String[]{String.valueOf(opName)});
        if (cInfo.moveToFirst()) {
            // The loop overwrites OPID on every row, so when several 'M' rows share the name, the
            // last one in cursor order decides the result.
            while (!cInfo.isAfterLast()) {
                OPID = cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN_OPID));

                cInfo.moveToNext();
            }
        }
        cInfo.close();
        return OPID;
    }

    /**
     * True when at least one recharge row equals all five values exactly: number, operator,
     * amount, date and status. The status to match is whatever the caller passes, not a fixed
     * 'Pending'.
     */
    public boolean checkPendingRecord(String number,String operator,String amopunt,String todaysDate,String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean alreadyPresent = false;

        Cursor cInfo = db
                .rawQuery("select * from " + DataTable.TABLE_RECHARGE+" where "+DataTable.CCOLUMN_RECHARGE_NUMBER+"=?"+
                        " and "+DataTable.COLUMN__OPERATORNAME+"=? and "+DataTable.CCOLUMN_RECHARGE_AMOUNT+"=?"+
                        " and "+DataTable.COLUMN__RECHARGE_DATE+"=? and "+DataTable.COLUMN__RECHARGE_STATUS+"=?"
                , new String[]{String.valueOf(number), String.valueOf(operator), String.valueOf(amopunt),
                        String.valueOf(todaysDate), String.valueOf(status)});

        // moveToFirst failing means no match, so the result stays false.
        if (cInfo.moveToFirst()) {
            while (!cInfo.isAfterLast()) {
                // The status value read here is not used. The flag alone carries the result, set
                // once per matching row.
                cInfo.getString(cInfo.getColumnIndex(DataTable.COLUMN__RECHARGE_STATUS));
                cInfo.moveToNext();
                alreadyPresent = true;

            }
        }

        cInfo.close();
        return alreadyPresent;
    }

    /**
     * The single marsTransId argument is used twice: as the recharge_ref_id to search for, and as
     * the new value of recharge_ref_trans_id in the matched rows.
     */
    public void upDateRechargeStatusSingle(String status,String marsTransId){
        SQLiteDatabase sqlDB = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();

            cv.put(DataTable.COLUMN__RECHARGE_STATUS,status);
            cv.put(DataTable.COLUMN__TRANSID,marsTransId);

            int rowsAffected = sqlDB.update(DataTable.TABLE_RECHARGE, cv, DataTable.COLUMN__RECHARGE_REFMYID + " = ?",
                    new String[]{String.valueOf(marsTransId)});
            Log.e("1 rows affected", rowsAffected+"");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqlDB.close();
        }
    }
	/**
	 * This class stores the table and column names.
	 */
	public static final class DataTable implements BaseColumns {
		/**
		 * The _ID column used in every CREATE TABLE statement and ORDER BY clause comes from
		 * BaseColumns, which this class implements.
		 */
		public static final String TABLE_OPERATOR = "operator_table";
		public static final String COLUMN_OPID = "opid";
		public static final String CCOLUMN_OPTYPE = "operator_type";
		public static final String CCOLUMN_OPERATORNAME = "operator_name";
		public static final String COLUMN__OPDATETIME = "op_date_time";

		public static final String TABLE_RECHARGE = "recharge";
		public static final String COLUMN_PARENTUSER = "parent_user";
		public static final String CCOLUMN_RECHARGE_NUMBER = "recharge_number";
		public static final String CCOLUMN_RECHARGE_AMOUNT = "recharge_amount";
		/**
		 * Has the same text as CCOLUMN_OPERATORNAME. Each constant is used only with its own
		 * table, so the repeat is harmless.
		 */
		public static final String COLUMN__OPERATORNAME = "operator_name";
		public static final String COLUMN__RECHARGE_DATE = "recharge_date";
		public static final String COLUMN__RECHARGE_TIME = "recharge_time";
		/**
		 * COLUMN__TRANSFERSTATUS also maps to this same status text. Recharge and wallet tables
		 * therefore both name their status column status.
		 */
		public static final String COLUMN__RECHARGE_STATUS = "status";
		public static final String COLUMN__RECHARGE_REFMYID = "recharge_ref_id";
		public static final String COLUMN__RECHARGE_REFMARSID = "recharge_ref_mars_id";
		public static final String COLUMN__TRANSID = "recharge_ref_trans_id";
		public static final String COLUMN__CURRENTBALANCE = "recharge_current_balance";
		public static final String CCOLUMN_RECHARGETYPE = "recharge_type";
		public static final String COLUMN_NEWREF = "newrefid";
		/**
		 * Exists only in the recharge table, never in recharge_sms. Any query using it must target
		 * TABLE_RECHARGE.
		 */
		public static final String COLUMN__COUNTER = "counter";
		public static final String COLUMN__CLOSINGBALANCE = "closingbal";

		/**
		 * This table reuses the recharge column constants, so one set of names serves both
		 * recharge tables.
		 */
		public static final String TABLE_RECHARGESMS = "recharge_sms";

		public static final String TABLE_WALLET = "wallet";
		public static final String CCOLUMN_SENDERNAME = "sender_number";
		public static final String CCOLUMN_TRANSACTIONTYPE = "transaction_type";
		public static final String CCOLUMN_RECEIVERNAME = "receiver_name";
		public static final String COLUMN__TRANSFERAMOUNT = "amount";
		public static final String COLUMN__TRANSFER_DATE = "transfer_date";
		public static final String COLUMN__TRANSFERTIME = "transfer_time";
		public static final String COLUMN__TRANSFERSTATUS = "status";
		public static final String COLUMN__TRANS_ID = "transid";
		public static final String COLUMN__WALLETCURRENTBALANCE = "current_balance";

		/**
		 * Reuses every wallet column constant; only the table name differs from TABLE_WALLET.
		 */
		public static final String TABLE_WALLETSMS = "wallet_sms";
	}
}
