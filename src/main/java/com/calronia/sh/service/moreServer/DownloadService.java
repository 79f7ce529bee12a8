/*
 * Keeps per-thread download progress in rows behind one content URI, using the ContentResolver
 * taken from the Context in the constructor. Each row is matched by path and threadid: insert
 * creates a row, update writes its downloadlength, query reads one thread's progress and queryAll
 * adds up every thread of a path. delete removes all rows of a path.
 */
package com.calronia.sh.service.moreServer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calronia.sh.entity.DownloadInfo;

/*
文件下载服务
 */
public class DownloadService {

    private ContentResolver cr;
    private Uri uri = Uri.parse("content://download/download");

    public DownloadService(Context context){
        cr = context.getContentResolver();
    }

    /*
    判断是否存在下载记录
     */
    public boolean isExist(){
        boolean isExist = false;
        //查询全部数据
        Cursor c = cr.query(uri,null,null,null,null);
        // moveToFirst succeeds if the table has any row at all, for any path, because the query
        // has no selection.
        if(c.moveToFirst()){
            isExist = true;
        }
        c.close();
        return isExist;
    }

    //保存下载文件线程开始下载位置
    public void insert(int threadid,String path){
        ContentValues values = new ContentValues();
        values.put("threadid", threadid);
        values.put("path", path);
        // Only threadid and path are written, so downloadlength is left to whatever the provider
        // stores by default until update runs.
        cr.insert(uri, values);
    }

    //更新某条线程的下载位置
    public void update(DownloadInfo info){
        ContentValues values = new ContentValues();
        values.put("downloadlength",info.downloadlength);
        String where = "threadid = ? and path = ?";
        // Selection arguments must be strings, so the int threadid is turned into text.
        String[] selectionArgs = { (info.threadid+""),info.path };
        cr.update(uri, values, where, selectionArgs);
    }

    //删除数据
    public void delete(String path){
        String where = "path = ?";
        String[] selectionArgs = { path };
        cr.delete(uri, where, selectionArgs);
    }

    //获取文件下载的总进度
    public int queryAll(String path){
        int jindu = 0;
        //查询某条的下载的数据
        Cursor c = cr.query(uri,new String[]{"downloadlength"},"path = ?",
                new String[]{path},null);
        // Progress is the sum over all threads of the path, e.g. rows of 100 and 250 give 350;
        // with no rows the result is 0.
        while(c.moveToNext()){
            int length = c.getInt(0);
            jindu =  jindu + length;
        }
        c.close();
        return jindu;
    }

    //获取文件指定线程的下载进度
    public int query(String path,int threadid){
        int jindu = 0;
        //根据条件查询某条的下载的数据
        Cursor c = cr.query(uri,new String[]{"downloadlength"},
                "path = ? and threadid = ?",
                new String[]{path,(threadid+"")},null);
        // Only the first matching row is read; with no match the method returns 0.
        if(c.moveToFirst()){
            jindu = c.getInt(0);
        }
        c.close();
        return jindu;
    }

}
