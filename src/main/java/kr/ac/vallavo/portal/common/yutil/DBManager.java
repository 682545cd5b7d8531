/*
 * Stores received push messages in a local SQLite table and runs database jobs on a background
 * thread. Callers pass a job type string and arguments to call(), which resolves the type to a
 * public method of this class by reflection. Types containing "insert" go to one queue and all
 * other types go to a second queue. execute() starts at most one AsyncTask at a time. Its runJobs
 * opens the shared database field, drains non-insert jobs ahead of each insert, reports results to
 * the listeners, and closes the handle when no inserts remain. The query and update methods read
 * that field, so they rely on runJobs having opened it.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import kr.ac.vallavo.portal.IntroActivity;
import kr.ac.vallavo.portal.NewMain;
import kr.ac.vallavo.portal.PotalApp;
import kr.ac.vallavo.portal.R;
import kr.ac.vallavo.portal.common.AlarmWakeLock;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.EllipsizingTextView;
import kr.ac.vallavo.portal.common.Noti;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;
import kr.ac.vallavo.portal.service.PersistentService;

/**
 * The helper's onCreate and onUpgrade are triggered by the getWritableDatabase call in runJobs,
 * not by constructing this object.
 */
public class DBManager extends SQLiteOpenHelper{
	public final static String TAG = "PushDB";

    /**
     * getInstance creates this lazily on first use, without locking.
     */
    public static DBManager dbmgr = null;
	/**
	 * execute sets this before starting the background task, and onPostExecute clears it on the
	 * main thread. It is volatile so that callers of execute on other threads see the cleared
	 * value.
	 */
	public volatile boolean isRun = false;
	private static final String DATABASE_NAME = "push.db";
	private static final String TABLE_NAME = "tb_msg2";
	/**
	 * Opening a database stored at version 1 runs onUpgrade, which migrates rows from the older
	 * tb_msg table.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String KEY_SEQ 		= "seq";
	public static final String KEY_SVCCD 	= "svcCd";
	public static final String KEY_MSGYN 	= "msgYn";
	public static final String KEY_TIMESTAMP= "timestamp";
	public static final String KEY_NOTICD 	= "notiCd";
	public static final String KEY_CONTENT  ="content";
	public static final String KEY_URL 		= "url";
 
	
	public static final String KEY_SENDERCD = "sender_cd";
	public static final String KEY_SENDER 	= "sender";
	/**
	 * IF NOT EXISTS lets onUpgrade run this statement twice without error. idx is the rowid alias
	 * and is assigned by SQLite, because insertdata never supplies it. The NOT NULL defaults apply
	 * only where a column is left out of an insert, as with the rows copied by onUpgrade.
	 */
	private static final String CREATE_TABLE_SQL = "create table "
			+ "IF not EXISTS " + TABLE_NAME +" ("
			+ "unicseq text, "
			+ KEY_SEQ 			+ " text, "
			+ KEY_SVCCD 		+ " text, "
			+ KEY_MSGYN 		+ " text, "
			+ KEY_TIMESTAMP 	+ " text, "
			+ KEY_NOTICD 		+ " text, "
			+ KEY_CONTENT 		+ " text, "
			+ KEY_URL 			+ " text, "
			+ "datetime text, "
            + "id_t text, "
	    + "sender_kr text, "
	    + "sender_en text, "
            + "idx INTEGER PRIMARY KEY, "
			+ "linkEng text not null default '', "
			+ "link text not null default '', "
			+ "senderOrgKor text not null default '', "
			+ "senderNameEng text not null default '', "
			+ "senderId text not null default '', "
			+ "contentEng text not null default '', "
			+ "senderNameKor text not null default '', "
			+ "cateId text not null default '', "
			+ "senderOrgEng text not null default '', "
			+ "cateKorName text not null default '', "
			+ "cateEngName text not null default ''"
            + ");";

	private final Context context;

	/**
	 * Opened at the start of runJobs and closed at its end. Every query, update and delete method
	 * uses it between those two points.
	 */
	private SQLiteDatabase database = null;
	
	/**
	 * The name, factory and version arguments are not passed on. The helper is always built with
	 * push.db, no cursor factory and version 2.
	 */
	public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}
	// call() adds from any thread while runJobs drains on a pool thread
	private List<DBCall> insertQueue = new CopyOnWriteArrayList<DBCall>();
	/**
	 * Jobs whose type lacks "insert". runJobs empties this queue before the first insert and again
	 * before each later insert.
	 */
	private List<DBCall> notInsertQueue = new CopyOnWriteArrayList<DBCall>();

	
	/**
	 * One queued job. method is resolved when the job is queued. args goes unchanged to
	 * Method.invoke, so its count and types must fit that method's parameters.
	 */
	public static class DBCall {
		Method method;
		int requestId = 0;
		String type;
		Object args[];
		
		public DBCall(int requestId, String type, Object args[]) {
			this.requestId = requestId;
			this.type = type;
			this.args = args;
		}
	}
	
	/**
	 * Called once per finished job with its request id, its type and the invoked method's return
	 * value, which is null for void methods. Whatever the listener returns is discarded.
	 */
	public static interface DBSyncListener2 {
		public Object onRequestJob(int requestId, String type, Object data);
	}
	
	public static DBManager getInstance(){
		if(dbmgr == null)
			dbmgr = new DBManager(PotalApp.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);

		return dbmgr;
	}
	private Set<DBSyncListener2> listeners = new CopyOnWriteArraySet<DBSyncListener2>();
	/**
	 * 리스너를 설정합니다.
	 * @param listener
	 */
	public void setListener(DBSyncListener2 listener) {
		listeners.add(listener);
	}
	
	/**
	 * The type check is case-sensitive. "insertdata" and "insertNotReceiveData" go to the insert
	 * queue, while "selectGetNewMsg" or "Insert" go to the other queue.
	 */
	public void call(int requestId,String type, Object args[]) {

		Yfunction.Log("dbmanager call type "+ type  + "notInsertArray size : "+notInsertQueue.size() + " - insertArray size : "+insertQueue.size());

		boolean isNotInsert = false;
		if(type.indexOf("insert") > -1)
			isNotInsert = false;
		else {
			isNotInsert = true;
		}
		Yfunction.Log("dbmanager call isNotInsert : "+ isNotInsert);
		
		if(isNotInsert) {
			DBCall dc = new DBCall(requestId,type, args);
			// The method is looked up at enqueue time. If no name matches, method is null, and the
			// job fails inside the runner's try block when it is invoked.
			dc.method = getMethod(dc.type);
			notInsertQueue.add(dc);
		}else {
			DBCall dc = new DBCall(requestId,type, args);
			dc.method = getMethod(dc.type);
			insertQueue.add(dc);
		}


		// If a run is already in progress, execute returns at once. The running loop or the rerun
		// after onPostExecute then picks up the new job.
		execute();
	}

	
	/**
	 * synchronized makes the test and the set of isRun one step for concurrent callers. The method
	 * returns early when both queues are empty or a run is active.
	 */
	public synchronized void execute() {
		if(insertQueue.size() == 0 && notInsertQueue.size() == 0) 
			return;
		
		if(this.isRun)
			return;
		Yfunction.Log("execute");
		isRun = true;
		
		AsyncTask<Void, Integer, Void> at = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runJobs();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				isRun = false;
				// Runs after isRun is cleared, so jobs queued after the loop's last size check
				// still get a run. execute is entered from a new thread rather than the main
				// thread.
				executeThread();
			}
		};
		// The pool executor keeps this task from waiting behind other AsyncTasks on the default
		// serial executor.
		at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	private Runnable executeTask = new Runnable() {
		@Override
		public void run() {
			execute();
		}
	};
	/**
	 * 새 스레드에서 execute()를 다시 실행해 남은 호출을 처리합니다.
	 */
	public void executeThread() {
		WeakReference<Thread> new_thread = new WeakReference<Thread>(new Thread(executeTask));
		new_thread.get().start();
	}

	// 같은 unicseq, id_t 데이터가 이미 있는지 확인한다.
	public boolean existDBdata(String unicseq , String id_t) throws Exception {
		String selectSQL ="select 1 from " + TABLE_NAME +" where unicseq =? and id_t = ?;";

		Cursor cursor =null;

		try {
			// String.valueOf turns a null id into the text "null". That matches only rows storing
			// that literal text.
			cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(unicseq), String.valueOf(id_t)});


			Yfunction.Log("existDBdata getCount : "+ cursor.getCount());
			// Any query error is printed and reported as false, so a failed lookup lets runJobs go
			// on to insert.
			if(cursor.getCount() >0)
				return true;
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(null,cursor);
		}
		return false;
	}
	/**
	 * Does the same work as insertdata. The separate name lets runJobs count these jobs toward the
	 * received-message notification.
	 */
	public void insertNotReceiveData(DB_tb_msg_IBean teVO) throws Exception {
		insertdata(teVO);
	}


	//tb_msg2 테이블에 데이터 삽입 (메시지)
	public void insertdata(DB_tb_msg_IBean teVO) throws Exception {
		
		// The unique key is the trimmed timestamp followed by the trimmed seq. For example,
		// timestamp "1700000000 " and seq " 42" give "170000000042". A null timestamp or seq
		// throws here, before anything is written.
		teVO.setUnicseq(teVO.getTimestamp().trim()+teVO.getSeq().trim());
		Yfunction.Log("DBManager insertdata");
		Yfunction.Log("------------------------------------------------------------------");
		Yfunction.Log("unicseq : " + teVO.getTimestamp().trim()+teVO.getSeq().trim());
		Yfunction.Log("seq : " + teVO.getSeq());
		Yfunction.Log("svcCd : " + teVO.getSvcCd());
		Yfunction.Log("timestamp : " + teVO.getTimestamp());
		Yfunction.Log("notiCd : " + teVO.getNotiCd());
		Yfunction.Log("content : " + teVO.getContent());
		Yfunction.Log("msgYn : " + teVO.getMsgYn());
		Yfunction.Log("url : " + teVO.getUrl());
		Yfunction.Log("datetime : " + teVO.getDatetime());
		Yfunction.Log("id_t : " + teVO.getId_t());
		Yfunction.Log("sender_kr : " + teVO.getSender_kr());
		Yfunction.Log("sender_en : " + teVO.getSender_en());
		Yfunction.Log("linkEng : " + teVO.getLinkEng());
		Yfunction.Log("link : " + teVO.getLink());
		Yfunction.Log("senderOrgKor : " + teVO.getSenderOrgKor());
		Yfunction.Log("senderNameEng : " + teVO.getSenderNameEng());
		Yfunction.Log("senderId : " + teVO.getSenderId());
		Yfunction.Log("contentEng : " + teVO.getContentEng());
		Yfunction.Log("senderNameKor : " + teVO.getSenderNameKor());
		Yfunction.Log("cateId : " + teVO.getCateId());
		Yfunction.Log("senderOrgEng : " + teVO.getSenderOrgEng());
		Yfunction.Log("cateEngName : " + teVO.getCateEngName());
		Yfunction.Log("cateKorName : " + teVO.getCateKorName());
		Yfunction.Log("------------------------------------------------------------------");

        // The INSERT … SELECT … WHERE NOT EXISTS form writes nothing when a row with the same
        // unicseq already exists, for any user, and raises no error. The statement has 23 column
        // placeholders plus one more for the NOT EXISTS test.
        StringBuffer sb = new StringBuffer();
        sb.append("insert into " + TABLE_NAME + " (");
        sb.append("unicseq")
        .append(","+KEY_SEQ)
        .append(","+KEY_SVCCD)
        .append(","+KEY_TIMESTAMP)
        .append(","+KEY_NOTICD)
        .append(","+KEY_CONTENT)
        .append(","+KEY_MSGYN)
        .append(","+KEY_URL)
        .append(",datetime")
        .append(",id_t")
	    .append(",sender_kr")
	    .append(",sender_en")
        .append(",linkEng")
        .append(",link")
        .append(",senderOrgKor")
        .append(",senderNameEng")
        .append(",senderId")
        .append(",contentEng")
        .append(",senderNameKor")
        .append(",cateId")
        .append(",senderOrgEng")
        .append(",cateEngName")
        .append(",cateKorName")
        .append(") ")
        
        .append("select ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?")
        .append("  WHERE NOT EXISTS (select 1 from "+TABLE_NAME+" where unicseq = ?)");
        sb.append(";");

        String sSql = sb.toString();

        // Values must follow the column list of the INSERT statement, not the CREATE order. For
        // example, msgYn is seventh here but fourth in the table. The last entry feeds the NOT
        // EXISTS placeholder.
        Object[] args = new Object[]{
        		teVO.getUnicseq()
        		,teVO.getSeq()
        		,teVO.getSvcCd()
        		,teVO.getTimestamp()
        		,teVO.getNotiCd()
        		,teVO.getContent()
        		,teVO.getMsgYn()
        		,teVO.getUrl()
        		,teVO.getDatetime()
        		,teVO.getId_t()
        	    ,teVO.getSender_kr()
        	    ,teVO.getSender_en()
                	,teVO.getLinkEng()
                	,teVO.getLink()
                	,teVO.getSenderOrgKor()
                	,teVO.getSenderNameEng()
                	,teVO.getSenderId()
                	,teVO.getContentEng()
                	,teVO.getSenderNameKor()
                	,teVO.getCateId()
                	,teVO.getSenderOrgEng()
                	,teVO.getCateEngName()
                	,teVO.getCateKorName()
                	,String.valueOf(teVO.getUnicseq())
        };

        // A failing statement throws out of this method. runJobs then receives it wrapped in an
        // InvocationTargetException.
        database.execSQL(sSql,args);
	}
	

	
	

	/**
	 * The job currently being inserted has already been removed from the queue. This can therefore
	 * return false while the last insert is still running.
	 */
	public boolean isRunInsertJob() {
		
		if(insertQueue.size() > 0) {
			return true;
		}
			
		
		return false;
	}
	// newMsg , notiCd , contentEng , content , id_t , sender_kr , sender_en  
	public ArrayList<HashMap> selectTestSelectAll(){
		Yfunction.Log("DBManager selectTestSelectAll");
		
		String id_t = CommonUtil.getPrefID();
		
		
		String selectSQL ="select t.noticd,newMsg,* from " + TABLE_NAME + " t ,"+"(select max(unicseq) as unicseq,sum(case when 'true' == msgYn then 1 else 0 end) as newMsg " + 
				 "from " + TABLE_NAME +" where id_t = ? group by notiCd order by unicseq)" + " as c where t.unicseq = c.unicseq and id_t = ? group by t.noticd order by unicseq desc ";

		Cursor cursor = null;
		ArrayList<HashMap> array = null;
		try{
			cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(id_t), String.valueOf(id_t)});
			Yfunction.Log("DBManager count?");
			int count = cursor.getCount();
			// With zero rows, array stays null instead of becoming an empty list.
			if(count>0) {
				Yfunction.Log("DBManager count" + cursor.getCount());

				array = new ArrayList<HashMap>();

				
				// 배열 항목
				String[] headList = new String[] { KEY_NOTICD
						,"newMsg"
						,"sender_kr"
						,"sender_en"
						,KEY_CONTENT
						,"contentEng"
						,KEY_TIMESTAMP
						,"datetime"
						,"id_t"
						,"unicseq"
						,"cateKorName"
						,"cateEngName"
				};	

				// 실제 쿼리결과를 array에 add
				if (cursor.moveToFirst()) {
					do {
						HashMap hash = new HashMap();
						for (int i = 0; i < headList.length; i++) {
							String value = cursor.getString(cursor.getColumnIndex(headList[i]));
							hash.put(headList[i], value);
						}
						array.add(hash);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(null,cursor);
		}
		
		return array;
	}
	/**
	 * COUNT(*) without GROUP BY always yields one row. The list therefore holds one map such as
	 * {newMsg="3"}, counting the current user's rows whose msgYn is 'true'.
	 */
	public ArrayList<HashMap> selectGetNewMsg(){
		Yfunction.Log("DBManager getNewMsg");
		
		String id_t = CommonUtil.getPrefID();
		
		
		String selectSQL =
				"select count(*) as newMsg from " + TABLE_NAME +" where msgYn = 'true' and id_t = ?;" ;

		Cursor cursor = null;
		ArrayList<HashMap> array = null;
		try{
			cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(id_t)});
			if(cursor.getCount() < 1) 
				return null;
			
			array = new ArrayList<HashMap>();

			
			// 배열 항목
			String[] headList = new String[] { "newMsg" };	
			
			// 실제 쿼리결과를 array에 add
			if (cursor.moveToFirst()) {
				do {
					HashMap hash = new HashMap();
					for (int i = 0; i < headList.length; i++) {
						String value = cursor.getString(cursor.getColumnIndex(headList[i]));
						hash.put(headList[i], value);
					}
					array.add(hash);
					} while (cursor.moveToNext());
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(null,cursor);
		}
		
		return array;
	}
	/**
	 * Returns the current user's unread count for one notiCd as a string, such as "2". It returns
	 * "" if the query throws.
	 */
	public String selectGetNewMsgSender(String noticd){
		Yfunction.Log("DBManager getNewMsgSender");
		
		String id_t = CommonUtil.getPrefID();
		
		String newMsg="";
		String selectSQL =
				"select count(*) as newMsg from " + TABLE_NAME +" where msgYn = 'true' and id_t = ? and " + KEY_NOTICD+ " = ?;" ;

		Cursor cursor = null;
		try{
			cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(id_t), String.valueOf(noticd)});
			if(cursor.getCount() < 1) 
				return newMsg;
			
			// 실제 쿼리결과를 newMsg에 저장
			try{
				if (cursor.moveToFirst()) {
					do {
						newMsg = cursor.getString(cursor.getColumnIndex("newMsg"));
						
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeResources(null,cursor);
			}
		
			
			return newMsg;
	}
	
	
	/**
	 * Lists every message of one notiCd for the current user, newest unicseq first. It returns
	 * null when there are none. The idx value in each map is the key that updateRead and DeleteOne
	 * expect.
	 */
	public ArrayList<HashMap> selectGetMessageList(String notiCd){
		Yfunction.Log("DBManager selectGetMessageList");
		String id_t = CommonUtil.getPrefID();
		String selectSQL = "SELECT idx,unicseq,seq,svcCd,msgYn,timestamp,content,notiCd,url,datetime,"
				+ "linkEng,link,senderOrgKor,senderNameEng,"
				+ "senderId,contentEng,senderNameKor,cateId,"
				+ "senderOrgEng,cateKorName,cateEngName "
				+ "FROM " + TABLE_NAME + " WHERE notiCd=? and id_t = ? order by unicseq desc";
        
		Cursor cursor = null;
		ArrayList<HashMap> array = null;
		try {
			cursor = database.rawQuery(selectSQL, new String[]{String.valueOf(notiCd), String.valueOf(id_t)});
			if (cursor.getCount() < 1)
				return null;
			
			array = new ArrayList<HashMap>();
			// 배열 항목
			String[] headList = new String[] { "unicseq", KEY_SEQ, KEY_SVCCD, KEY_MSGYN, KEY_TIMESTAMP
					, KEY_CONTENT, KEY_NOTICD, KEY_URL
					,"datetime"
					,"linkEng"
					,"link"
					,"senderOrgKor"
					,"senderNameEng"
					,"senderId"
					,"contentEng"
					,"senderNameKor"
					,"cateId"
					,"senderOrgEng"
					,"cateKorName"
					,"cateEngName"
					,"idx"
			};
			// 실제 쿼리결과를 array에 add
			if (cursor.moveToFirst()) {
				do {
					HashMap hash = new HashMap();
					for (int i = 0; i < headList.length; i++) {
						String value = cursor.getString(cursor
								.getColumnIndex(headList[i]));
						
						hash.put(headList[i], value);
					}
					array.add(hash);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
                e.printStackTrace();
        } finally {
                closeResources(null,cursor);
        }
		return array;
	}
	/**
	 * Returns a one-map list holding the current user's total row count under "cnt".
	 */
	public ArrayList<HashMap> selectArrayTime(Context context){
		Yfunction.Log("DBManager arrayTime");

		String query = "select count(*) as cnt " +
						   "from " + TABLE_NAME +" where "+"id_t = ?";

		Cursor cursor = null;
		ArrayList<HashMap> array = null;
		try {
			cursor =database.rawQuery(query, new String[]{String.valueOf(CommonUtil.getPrefID())});
			
			if(cursor.getCount() < 1) 
				return null;
			
			array = new ArrayList<HashMap>();
			String[] headList = new String[] { "cnt" };
			
			if (cursor.moveToFirst()) {
				do {
					HashMap hash = new HashMap();
					for (int i = 0; i < headList.length; i++) {
						String value = cursor.getString(cursor
								.getColumnIndex(headList[i]));

						hash.put(headList[i], value);
					}  
					array.add(hash);
				} while (cursor.moveToNext());
			}
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                closeResources(null,cursor);
        }
		return array;
	}	

	
    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(CREATE_TABLE_SQL);
    }
 
    /**
     * The version-1 branch creates tb_msg2 and copies the twelve columns shared with tb_msg. It
     * then drops tb_msg. Copied rows get '' for the newer columns and a fresh idx. If the copy or
     * the drop throws, the error is printed and the upgrade continues. The final onCreate is a
     * no-op when the table exists.
     */
    @Override   
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    	if(oldVersion == 1) {
	    	synchronized(DBManager.class) {

		    	onCreate(database);
		    	final String NEW_TABLE_NAME = "tb_msg";
		        try{
		        	database.execSQL("INSERT INTO "+TABLE_NAME + " (unicseq, seq, svcCd, msgYn, timestamp, notiCd, content, url, datetime, id_t, sender_kr, sender_en"
		        			+ ") SELECT unicseq, seq, svcCd, msgYn, timestamp, notiCd, content, url, datetime, id_t, sender_kr, sender_en FROM " + NEW_TABLE_NAME);
		        	database.execSQL("drop table " + NEW_TABLE_NAME);
		        }catch(Exception e) {
		        	e.printStackTrace();
		        }
	    	}
    	}
    	onCreate(database);
    }
    
    
    /**
     * This and the next three counters fetch full rows and return the cursor's row count. Any
     * query error is printed and returns 0.
     */
    public int selectCountNoMSGAll(){
		Yfunction.Log("DBManager CountNoMSGAll");
		
		String query = " SELECT *FROM " + TABLE_NAME+" where cnfmYn = 'N';";

		Cursor cursor = null;
		try{
			cursor = database.rawQuery(query, null);
			return cursor.getCount();
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                closeResources(null,cursor);
        }
		
		return 0;
	}
    public int selectID_tMSG(String id_t){
		Yfunction.Log("DBManager ID_tMSG");
		
		String query = " SELECT * FROM " + TABLE_NAME+" where id_t=?;";

		Cursor cursor = null;
		try{
			cursor = database.rawQuery(query, new String[]{String.valueOf(id_t)});
			return cursor.getCount();



        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                closeResources(null,cursor);
        }
		
		return 0;
	}
    public int selectCountTotalMSG(String sender){
		Yfunction.Log("DBManager CountTotalMSG");
		
		String query = " SELECT * FROM " + TABLE_NAME+" where " + KEY_SENDER +"=?;";

		Cursor cursor = null;
		try{
			cursor = database.rawQuery(query, new String[]{String.valueOf(sender)});
			return cursor.getCount();



        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                closeResources(null,cursor);
        }
		
		return 0;
	}
    public int selectCountNoMSG(String sender){
		Yfunction.Log("DBManager CountNoMSG");
		
		String query = " SELECT *FROM " + TABLE_NAME+" where " + KEY_SENDER +"=? and cnfmYn = 'N';";

		Cursor cursor = null;
		try{
			cursor = database.rawQuery(query, new String[]{String.valueOf(sender)});
			return cursor.getCount();



        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                closeResources(null,cursor);
        }
		
		return 0;
	}
    /**
     * Comparing a text value against the INTEGER idx column converts the text by affinity, so "5"
     * deletes row 5. True is returned even when no row matches.
     */
    public boolean DeleteOne(String idx){
		Yfunction.Log("DBManager DeleteOne");
	       String query = "DELETE " +" FROM " + TABLE_NAME +" where " + "idx" + " =?";
	       
	        try{
	               database.execSQL(query, new Object[]{String.valueOf(idx)});
	            
	              return true;
	        } catch (Exception e) {
	               e.printStackTrace();
	              return false;
	        }
	 }	
    public boolean DeleteNoti(String id_t, String noti){
    	Yfunction.Log("DBManager DeleteNoti");
	       String query = "DELETE "  +" FROM " + TABLE_NAME +" where id_t =? and " + KEY_NOTICD + " = ?;" ;
	       
	        try{
	               database.execSQL(query, new Object[]{String.valueOf(id_t), String.valueOf(noti)});
	            
	              return true;
	        } catch (Exception e) {
	               e.printStackTrace();
	              return false;
	        }
	 }	
    /**
     * Marks every row of the notiCd as read for all users. updateReadNoti limits the same change
     * to the current user.
     */
    public boolean updateArrays(String noticd){
		Yfunction.Log("DBManager updateArrays");


        String query = "UPDATE " + TABLE_NAME +" SET "  + KEY_MSGYN + "='false' where "+ KEY_NOTICD + " = ?" ;
        
        try{
        	database.execSQL(query, new Object[]{String.valueOf(noticd)});
        	
            return true;
        } catch (Exception e) {
               e.printStackTrace();
              return false;
        }
	}
	/**
	 * The outer try only repeats the inner one's handling. The result is false only when the
	 * UPDATE throws, and true even if no idx matched.
	 */
	public boolean updateRead(String idx){
		Yfunction.Log("DBManager updateRead");

		try {

			String selectSQL ="UPDATE " + TABLE_NAME + " SET " + KEY_MSGYN + "='false' where idx = ?";

			try {
				database.execSQL(selectSQL, new Object[]{String.valueOf(idx)});

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean updateReadNoti(String noticd){

		String id_t = CommonUtil.getPrefID();

		String query = "UPDATE " + TABLE_NAME +" SET "  + KEY_MSGYN + "='false' where "+ KEY_NOTICD + " = ? and id_t =?;" ;
        
        try{
        	database.execSQL(query, new Object[]{String.valueOf(noticd), String.valueOf(id_t)});
        } catch (Exception e) {
               e.printStackTrace();
               Yfunction.Log("DBManager updateReadNoti false");
              return false;
        }
        Yfunction.Log("DBManager updateReadNoti true");
        return true;
	}	
    /**
     * Both the timestamp and the unicseq must match for the row to be marked read.
     */
    public boolean UpdateArray(String timestamp,String unicseq){
		Yfunction.Log("DBManager UpdateArray");
	       String query = "UPDATE " + TABLE_NAME +" SET "  + KEY_MSGYN + "='false' where "+ KEY_TIMESTAMP + " = ? and unicseq =?;";
	       
	        try{
               database.execSQL(query, new Object[]{String.valueOf(timestamp), String.valueOf(unicseq)});
	              return true;
	        } catch (Exception e) {
	               e.printStackTrace();
	              return false;
	        }
	 }	
    /**
     * Returns false if the DELETE throws, for example when the named table is absent.
     */
    public boolean DeleteAll_sub(){
		Yfunction.Log("DBManager DeleteAll_sub");
	       String query = "DELETE "  +" FROM tb_tables ";

	       try{
               database.execSQL(query);
	              return true;
	        } catch (Exception e) {
	               e.printStackTrace();
	              return false;
	        }
    }
    /**
     * Clears the whole message table for every user. DeleteAllMsg clears only one id_t.
     */
    public boolean DeleteAll_m(){
		Yfunction.Log("DBManager DeleteAll_m");
		String query = "DELETE "  +" FROM " + TABLE_NAME;
		
		try{
			database.execSQL(query);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }
    public boolean DeleteAllMsg(String id_t){
		Yfunction.Log("DBManager DeleteAllMsg");
		String query = "DELETE "  +" FROM " + TABLE_NAME + " where id_t=?;";
		
		try{
			database.execSQL(query, new Object[]{String.valueOf(id_t)});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    }

    /**
     * Errors are printed and not reported back. Rows of the notiCd for every user get the new
     * sender names.
     */
    public void updateSenderupdateArrays(String noticd, String sender_kr, String sender_en){
		Yfunction.Log("DBManager SenderupdateArrays");
		String query = "UPDATE " + TABLE_NAME + " SET sender_kr =?, sender_en=? where " + KEY_NOTICD + " = ?";

		try{
			database.execSQL(query, new Object[]{String.valueOf(sender_kr), String.valueOf(sender_en), String.valueOf(noticd)});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Runs on the AsyncTask pool thread. Each insert job is checked for an existing row before it
	 * runs. It sends a receipt for non-welcome messages, notifies listeners and pauses briefly.
	 * One notification covers the whole run.
	 */
	private void runJobs() {
		database = this.getWritableDatabase();
		drainNotInsertQueue();

        String[] noti_content = new String[2];
        int insertCount = 0;

		while (insertQueue.size() > 0) {
			// Draining inside the loop lets reads and updates queued during a burst of inserts run
			// before the next insert instead of after all of them.
			drainNotInsertQueue();
			
			try {
				DBCall dc = insertQueue.get(0);
				insertQueue.remove(dc);   
				Object ret = null;
				Yfunction.Log("DBMANAGER job type : " +dc.type);


				// Every insert-type job must carry a DB_tb_msg_IBean as its first argument.
				// Otherwise the cast throws, the catch below prints it, and the job is dropped.
				DB_tb_msg_IBean ib = ((DB_tb_msg_IBean)dc.args[0]);

				boolean isExistUnic = existDBdata(ib.getUnicseq(), ib.getId_t());

				Yfunction.Log("DBMANAGER job type : "+ " dc.type : "+  dc.type+" : isExistUnic : " + isExistUnic +
						" insertNotReceiveData dc.type? " + dc.type.equals("insertNotReceiveData"));
				// A duplicate is acknowledged with a receipt and skipped. A "welcomeMsg" seq is
				// never skipped here, but insertdata's NOT EXISTS still keeps it from being stored
				// twice.
				if( isExistUnic && !"welcomeMsg".equals(ib.getSeq())) {
					//데이터 있으면 정상 수신임

                    PersistentService.receipt(ib.getId_t(),ib.getDatetime(),ib.getSeq());


					continue;
				}

				Yfunction.Log("DBMANAGER job insertNotReceiveData : " + "dc.type : " + dc.type + " : "+ (dc.type.equals("insertNotReceiveData")));
				// Only insertNotReceiveData jobs count toward the notification. When several
				// arrive, noti_content keeps the texts of the last one.
				if(dc.type.equals("insertNotReceiveData")) {
                    // noti 저장 및 각 언어별 메시지 저장
                    insertCount++;
                    noti_content[0]=ib.getContent();
                    noti_content[1] = ib.getContentEng();
				}

				// An exception thrown by the target method arrives wrapped in
				// InvocationTargetException. It is caught below, so no receipt or listener call
				// happens for that job.
				ret = dc.method.invoke(this, dc.args);

				if(!"welcomeMsg".equals(ib.getSeq())) {
					PersistentService.receipt(ib.getId_t(),ib.getDatetime(),ib.getSeq());

				}

				Yfunction.Log("DBMANAGER run type : " +dc.type + "끝");
				if(listeners.size() > 0) {
					for(DBSyncListener2 l : listeners) {
						l.onRequestJob(dc.requestId,dc.type, ret);
					}
				}
				// Each processed insert adds 100 ms, so ten queued inserts take at least one
				// second.
				Thread.sleep(100);

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // One toast and one notification cover the whole run. For example, five undelivered
        // messages produce one alert.
        if(insertCount > 0)  {
            showToastAndNotification(getDbContent(noti_content));
        }

        // Only the database is closed here. The query methods passed a null handle to
        // closeResources, so it stayed open until this point.
        closeResources(database, null);
	}


    /**
     * 사용자 언어에 따라 수신 알림 메시지를 돌려준다.
     */
    public String getDbContent(String[] noti_content) {

        Context context = PotalApp.getAppContext();

        String language = CommonUtil.getPref(context, "lang");
        String message = ("n".equals(language)) ? (Const.recive_Msg_en) : (Const.recive_Msg_ko);

        return message;
    }

	private void showToastAndNotification(final String message) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The toast, the views and the Noti calls all run on the main looper, because
                    // runJobs calls this from a pool thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Yfunction.Log("dbmanagertoast !");

                            Context context = PotalApp.getAppContext();
                            boolean isNofi = "".equals(CommonUtil.getPref(context, "notipop"));


                            boolean isBackground = Yfunction.isBackgroundApp(context);
                            final NewMain nm = NewMain.instance;
                            Intent tmpIntent = new Intent(context, NewMain.class);
                            tmpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Intent tmpIntent2 = new Intent(context, IntroActivity.class);
                            tmpIntent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Yfunction.Log("dbmanagertoast content : " + message);
                            // The toast appears only when the notipop preference is empty, and it
                            // wakes the screen first.
                            if (isNofi) {
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View breadLayout = inflater.inflate(R.layout.toast_layout, null);

                                EllipsizingTextView text = (EllipsizingTextView) breadLayout.findViewById(R.id.text);
                                text.setMaxLines(2);
                                text.setText(message);
                                AlarmWakeLock.wakeLock(context);
                                Toast t = new Toast(context);
                                t.setGravity(Gravity.TOP, 0, 200);
                                t.setDuration(Toast.LENGTH_SHORT);

                                t.setView(breadLayout);
                                t.show();
                            }
                            // In the foreground with a NewMain instance, the notification opens
                            // NewMain and is removed after 3 seconds. In the background, it stays,
                            // and it opens IntroActivity when NewMain has no instance. In the
                            // foreground without NewMain, no notification is posted.
                            if (!isBackground && nm != null) {

                                Noti.removeNotification(context, 0);
                                Noti.addNotification(context, tmpIntent, 0, R.drawable.app_icon, message, message);
                                notiHandler.sendEmptyMessageDelayed(0, 3000);
                            } else if (isBackground) {

                                Noti.removeNotification(context, 0);
                                if (nm == null) {
                                    Noti.addNotification(context, tmpIntent2, 0, R.drawable.app_icon, message, message);// 노티 등록
                                } else {
                                    Noti.addNotification(context, tmpIntent, 0, R.drawable.app_icon, message, message);// 노티 등록
                                }
                            }
                        }
                    });
                }
            }).start();
	}

    boolean enabled = false;
    /**
     * Handler(Callback) binds to the looper of the thread constructing this DBManager. The first
     * getInstance call must therefore come from a thread with a Looper, or construction throws.
     */
    Handler notiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Noti.removeNotification(PotalApp.getAppContext(),0);
            return false;
        }
    });

	/**
	 * Each job is removed before it runs, so a failing job is printed and lost rather than
	 * retried. Each job's result goes to every listener.
	 */
	private void drainNotInsertQueue() {
		
		while (notInsertQueue.size() > 0) {
			DBCall dc = notInsertQueue.get(0);
			notInsertQueue.remove(dc); 
			try {  
				Yfunction.Log("DBMANAGER notInsertRun run type : " +dc.type);

				Object ret = dc.method.invoke(this, dc.args);
				Yfunction.Log("DBMANAGER notInsertRun run type : " +dc.type + " 끝");
				
				if(listeners.size() > 0) {
					for(DBSyncListener2 l : listeners) {
						l.onRequestJob(dc.requestId,dc.type, ret);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}  

    /**
     * A method of exactly that name (ignoring case) wins, so "selectGetNewMsg" is not taken for
     * selectGetNewMsgSender. Otherwise it matches by case-insensitive substring and returns the
     * first hit in getMethods() order, which Java leaves unspecified. For example, "insert" would match both
     * insertdata and insertNotReceiveData. Returns null when nothing matches, and the job then
     * fails with an exception when invoked.
     */
    public Method getMethod(String methodName) {
        Method[] methods = DBManager.class.getMethods();
        // The substring pass below lowercases each method name, so the search text is lowercased
        // here to match.
        methodName = methodName.toLowerCase();
        try {
            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase(methodName)) return method;
            }
            for (int idx = 0; idx < methods.length; idx++) {
                String name = methods[idx].getName();
                name = name.toLowerCase();

                int indexof = name.indexOf(methodName);
                if(indexof > -1) {
                    return methods[idx];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }  

	/**
	 * The text becomes part of a LIKE pattern on the table's stored CREATE statement. As a result,
	 * % and _ inside it match any run of characters or any single character, and ASCII letters
	 * match regardless of case.
	 */
	private boolean hasSchemaText(SQLiteDatabase dbPushDb, String schemaString) {
		Cursor cursor = null;

		cursor = dbPushDb.rawQuery("SELECT 1 FROM sqlite_master " + " WHERE name='" + TABLE_NAME + "' " + " AND sql LIKE '%"
				+ schemaString + "%'", null);

		int cntUserID = cursor.getCount();
		Yfunction.Log("count : " +cntUserID);
		
		if (cursor != null)
			cursor.close();

		return (cntUserID > 0);
	}


	    /**
	     * Either argument may be null. Query methods pass only their cursor, which leaves the
	     * shared handle open for the rest of runJobs.
	     */
	    private void closeResources(SQLiteDatabase database, Cursor cursor) {
			Yfunction.Log("close");
	        if (cursor != null) {
	            cursor.close();
	        }
	        if (database != null) {
	            database.close();
	        }
	    }
}
