/*
 * Lists OrderTable rows for one car inside a date range, optionally narrowed to one state, using
 * the carid, state, startdate and enddate extras. onCreate builds the query with getSqls and runs
 * it with rawQuery on the provider's writable database. Four columns of the result are bound to
 * list item views through MySimpleCursorAdapter. The cursor is kept in cr so onDestroy can close
 * it.
 */
package com.app.obd.generations;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.obd.adapter.MySimpleCursorAdapter;
import com.app.obd.db.RecorderContentProvider;

public class GridActivity extends BaseActivity {
	SQLiteDatabase sqldb;
	ListView lv;
	Cursor cr;
	public String DB_NAME = "DB.sqlite";
	public String DB_TABLE = "num";
	public int DB_VERSION = 1;
	// 数据库操作
	public String sqlstring = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
		btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		tvTitleText = (TextView) findViewById(R.id.tvTitleText);
		tvTitleText.setText(getString(R.string.Vehicle_record));
		btnTitleLeft.setVisibility(View.VISIBLE);
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		sqldb = RecorderContentProvider.DatabaseHelper.getWritableDatabase(); // 获得SQLiteDatabase对象
		lv = (ListView) findViewById(R.id.lv);
		sqlstring = getSqls(getIntent().getStringExtra("carid"), getIntent()
				.getStringExtra("state"), getIntent()
				.getStringExtra("startdate"), getIntent().getStringExtra(
				"enddate"));
		// The query runs on the main thread during onCreate, so the list is filled before the
		// first draw.
		updatelistview(sqlstring);
	}

	// 获取SQL语句
	public String getSqls(String carid, String state, String startdate,
			String enddate) {
		String sqls = "";
		// A state equal to the All_text string drops the State filter. state must not be null,
		// because equals is called on it. The start bound is inclusive and the end bound is
		// exclusive.
		if (state.equals(getString(R.string.All_text))) {
			sqls = "select * from OrderTable where Car_ID ='" + escapeSql(carid) + "' "
					+ "and datetime(Date)>=datetime('" + escapeSql(startdate) + "') and "
					+ "datetime(Date)<datetime('" + escapeSql(enddate) + "')";
		} else {
			sqls = "select * from OrderTable where Car_ID ='" + escapeSql(carid)
					+ "' and State='" + escapeSql(state) + "' "
					+ "and datetime(Date)>=datetime('" + escapeSql(startdate) + "') and "
					+ "datetime(Date)<datetime('" + escapeSql(enddate) + "')";
		}
		Log.e("SQLS", sqls);
		return sqls;

	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted literal, for example a'b
		// becomes a''b. Null is returned unchanged and is then concatenated as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	// 更新listivew
	public void updatelistview(String sqls) {
		// The cursor is left open because the adapter reads rows from it while the list is shown.
		cr = sqldb.rawQuery(sqls, null);
		// 取得表头Title
		String id = cr.getColumnName(0);
		String job = cr.getColumnName(2);
		String addr = cr.getColumnName(3);
		String student = cr.getColumnName(4);
		// 获取表头的位置
		String[] ColumnNames = new String[] { id, job, addr, student };
		int[] Layouts = new int[] { R.id.id, R.id.job, R.id.addr, R.id.student };
		final ListAdapter adapter = new MySimpleCursorAdapter(this,
				R.layout.listviewlayout, cr, ColumnNames, Layouts);
		lv.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		// Closes the cursor the adapter was reading before the activity is torn down.
		if (cr != null && !cr.isClosed()) {
			cr.close();
		}
		super.onDestroy();
	}

}
