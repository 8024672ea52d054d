/*
 * A shelf item for one downloadable magazine. The constructor inflates the item layout and derives
 * the local file path and display name from the link. It then creates the download object and
 * progress holder, makes sure the target folder exists, and shows the downloaded or not-downloaded
 * label. The finish callback is only stored and returned here; nothing in this class invokes it.
 */
package com.talbetra.wuhanmetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.wuhanmetro.R;
import com.talbetra.wuhanmetro.entity.DownloadMagazineObj;
import com.talbetra.wuhanmetro.entity.MagezineProcess;
import com.talbetra.wuhanmetro.util.FinalValue;

import java.io.File;

public class MagazineView extends RelativeLayout{

	public TextView nameTextView;
	public ProgressBar progressbar;
	public TextView stateTextView;
	public ImageView cover;
	public String linkURL;
	public String imageURL;
	public String filePath;
	public String ID;
	public DownloadMagazineObj mObj;
	public MagezineProcess mProcess;
	
	// 本杂志是否下载
	public boolean isDown = false;

	private LayoutInflater nInflater = null;

	public MagazineView(Context context,AttributeSet attrs,String ID,String linkURL,String imageURL,boolean isdown) {
		super(context, attrs);
		nInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nInflater.inflate(R.layout.item_magazine, this);
        nameTextView = (TextView) findViewById(R.id.magazineName);
        progressbar = (ProgressBar) findViewById(R.id.magazineBar);
        cover = (ImageView) findViewById(R.id.magazineCover);
        stateTextView = (TextView) findViewById(R.id.magazineState);
        // 初始化链接和封面地址
        this.linkURL = linkURL;
        this.imageURL = imageURL;
		
		//本地文件地址
        String filename = linkURL.substring(linkURL.lastIndexOf("/")+1);
        filePath = FinalValue.MagazinePath + File.separator + filename;
        //文件ID
        this.ID = ID;
        //获取不含扩展名的文件名
        String magazineName = linkURL.substring(linkURL.lastIndexOf("/")+1,linkURL.length()-4);
        nameTextView.setText(magazineName);
        
		mObj = new DownloadMagazineObj(linkURL, filePath);
		mProcess = new MagezineProcess(this);
		//获得文件的父目录
        File fileDir = new File(filePath).getParentFile();
        // Creates the whole missing folder chain under FinalValue.MagazinePath before anything is
        // written there.
        if(!fileDir.exists()){
        	fileDir.mkdirs();
        }
        //设置下载状态
        setDownLoadState(isdown);
	}
	public void setDownLoadState(boolean isdown){
		// 如果未下载
		if (!isdown) {
			stateTextView.setText("未下载");

		} else {
			stateTextView.setText("已下载");
		}
		// Keeps the flag in step with the label text.
		isDown=isdown;
	}
	
	//设置下载完成回调 
	DownLoadFinishCallBack dBack;
	
	public DownLoadFinishCallBack getDownLoadFinishCallBack() {
		return dBack;
	}
	public void setDownLoadFinishCallBack(DownLoadFinishCallBack dBack) {
		this.dBack = dBack;
	}
	public interface DownLoadFinishCallBack {
		void downLoadFinish(MagazineView magazine);
	}
}
