/*
 * Shows saved downloaded images and videos as swipeable full-screen pages, starting at a page
 * index passed in the launching intent. onCreate loads records from the shared
 * DownPageFragment.dao, deletes records whose file is gone from external storage, and then builds
 * one page view for each remaining record up front. A PagerAdapter only adds and removes those
 * prebuilt views. Each page change re-reads the record at that position, refreshes the counter,
 * like icon and edit button, and calls initButton again so the toolbar acts on that record. The
 * last played video's widgets are kept in fields so a page change or onPause can restore its
 * thumbnail state.
 */
package dr.warwings2.baek.list.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import dr.warwings2.baek.ImageDownloaderApplication;
import dr.warwings2.baek.MyApps.otherapp.OtherApp;
import dr.warwings2.baek.Pojo.InstaGramItem;
import dr.warwings2.baek.R;
import dr.warwings2.baek.base.DestroyActivity;
import dr.warwings2.baek.base.StaticUtils;
import dr.warwings2.baek.common.FileSizeUtil;
import dr.warwings2.baek.common.FunctionUtils;
import dr.warwings2.baek.common.ZoomImageView;
import dr.warwings2.baek.down.fragment.DownPageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListShowActivity extends Activity {
	private ViewPager viewPager; //对应的viewPager  
	private ImageButton mBtn_return; // 图片放大界面，返回按钮
	/**
	 * Relative path of the image on the current page, or null on a video page; it decides the edit
	 * button's visibility and is what the edit button sends.
	 */
	private String mEditImage;


	private ImageView mSquareQuick;
	private RelativeLayout mRl_SquareQuick_close; // SquareQuick提示层,点击关闭
	private ImageButton mBtn_edit; // 图片放大界面，编辑按钮(SquareQuick)
	private ImageButton mBtn_send; // 图片放大界面，发送（repost）按钮
	private ImageButton mBtn_skip; // 图片放大界面，跳转instagram按钮
	private ImageButton mBtn_share; // 图片放大界面，分享按钮
	private ImageButton mBtn_info; // 图片放大界面，包含详细信息按钮
	private ImageButton history_like; // 点赞按钮
	private ZoomImageView imageView;
	private ArrayList<View> pageview;
	private ViewGroup group;
	private TextView tv_total;
	private TextView tv_now;
	private RelativeLayout mRL_return; //返回按钮relative标题
	private FunctionUtils mFunctionUtils; //包含一些分享，保存功能的工具类.
	private Dialog dialog2; // 顯示圖片詳細信息的dialog
	
	private int updateListFragmentStatus; // 因文件不存在而从数据库删除的记录数

	/**
	 * Page index from the intent's "position" extra, lowered while missing files are dropped, then
	 * applied and reset to 0 in onResume.
	 */
	private int skip_index = 0;

	/**
	 * Records shown, in page order; once onCreate filters it, index i here matches index i of
	 * pageview and the ViewPager position.
	 */
	private List<InstaGramItem> mItemList = null;

	/**
	 * Widgets of the video page whose play button was pressed last, set together in the play
	 * listener; onPause uses them to put that page back to its thumbnail.
	 */
	private ImageView mLastVideoImage = null;
	private VideoView mLastVideo = null;
	private ImageButton mLastVideoPlayer = null;

	private String path;  // 最后加载的视频路径
	/**
	 * Widgets of the last started video, set together with the fields above; onPageSelected stops
	 * this video and restores its thumbnail and play button.
	 */
	private VideoView mPlayingVideo;
	private ImageView mImageView;
	private ImageView mPlayer;
	
	
	/**
	 * Creates the FunctionUtils helper on first use and reuses it for every later share or send
	 * call from this activity.
	 */
	private FunctionUtils getFunctionUtils(){
		if(mFunctionUtils==null){
			mFunctionUtils = new FunctionUtils();
		}
		return mFunctionUtils;
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up all toolbar and pager views in
		// it.
		setContentView(R.layout.list_show);
		initView();


		// These calls are wrapped on their own so a failure there does not stop the viewer from
		// loading.
		try {
			StaticUtils.toFabric(StaticUtils.EXPECTD,"click Album");
			DestroyActivity.addDestoryActivity( ListShowActivity.this, "ListShowActivity");
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 图片查看页面
		 */
		Intent intent = getIntent();
		String accountNumber = intent.getStringExtra("accountNumber");
		String number = intent.getStringExtra("number");
		String position = intent.getStringExtra("position");
		intent.getStringExtra("likeStatus");

		if (position != null) {
			// The extra is parsed as a decimal page index; without it the viewer starts at page 0.
			skip_index = Integer.valueOf(position);
		}

		try{
			// With an account number the query uses both extras; otherwise the no-argument query
			// loads the records.
			if(DownPageFragment.dao!=null){
				if(accountNumber!=null)
					mItemList = DownPageFragment.dao.selectItemListByNumber(accountNumber,number);
					else
					mItemList = DownPageFragment.dao.selectItemListByNumber();
			}

			// No records means nothing to show, so the activity finishes without building any
			// page.
			if(mItemList.size()==0)
				finish();
			else {
				ArrayList<InstaGramItem> list = new ArrayList<InstaGramItem>();
				// 防止文件被删除或移动后数据库未同步更新:文件不存在时删除对应记录
				updateListFragmentStatus = 0;
				for(InstaGramItem item :mItemList){	
					// Records with an image path are checked against the image file, all others
					// against the video file. Stored paths are relative and appended to the
					// external storage root, e.g. "/dir/a.jpg" becomes root + "/dir/a.jpg".
					if (item.getImgPath() != null) {
						File file = new File(Environment.getExternalStorageDirectory()+ item.getImgPath());
						if (file.exists()) {
							list.add(item);
						} else {
							DownPageFragment.dao.deleteImage(item.getImgPath());
							// skip_index counts the stored list, so an item dropped before
							// the start page moves it back by one.
							if (list.size() < skip_index) skip_index--;
							updateListFragmentStatus++;
						}
					}
					else {
						File file = new File(Environment.getExternalStorageDirectory()+ item.getVideoPath());
						if (file.exists()) {
							list.add(item);
						} else {
							DownPageFragment.dao.deleteVideo(item.getVideoPath());
							// Same adjustment as for images: with skip_index 3 and the first
							// record missing, list.size() is 0, which is less than 3, so
							// skip_index becomes 2 and still points at the same record.
							if (list.size() < skip_index) skip_index--;
							updateListFragmentStatus++;
						}
					}
				}
				// From here on mItemList holds only records whose file exists, so pager positions
				// index it directly.
				mItemList = list;
				// All files were missing; finish and return before any view is touched.
				if (list.size() == 0) {
					finish();
					return;
				}
				tv_total.setText(String.valueOf(list.size()));
				// The counter starts at 1 even when skip_index is larger; the jump in onResume
				// fires onPageSelected, which corrects it.
				tv_now.setText("1");

				// Like state of the first page: status 1 shows the selected drawable, any other
				// value the plain one, the same rule as in onPageSelected.
				if(mItemList.get(0).getLikeStatus()==1){
					history_like.setImageResource(R.drawable.img_repost_like_selected);
				}else{
					history_like.setImageResource(R.drawable.img_repost_like);
				}

				// 栏目项

				LayoutInflater inflater = getLayoutInflater();
				pageview = new ArrayList<View>();
				// All pages are inflated here at once, one per record, so a pageview index equals
				// the list index.
				for (InstaGramItem itemTmp : list) {
					View item = inflater.inflate(R.layout.list_show_img,null);
					// imageView is reassigned for each page and is left pointing at the last
					// page's view.
					imageView = (ZoomImageView) item.findViewById(R.id.show_img);
					final FrameLayout frameLayout = (FrameLayout) item.findViewById(R.id.video_layout);

					// 加载本地的图片
					if (itemTmp.getImgPath() != null) {
						frameLayout.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);

						final String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ itemTmp.getImgPath();
						File file = new File(imagePath);
						Uri uri = Uri.fromFile(file);

						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// Picasso loads the local file URI into this page's zoom view without
						// blocking the loop.
						Picasso.with(ListShowActivity.this).load(uri).into(imageView);

						pageview.add(item);
					} else if (itemTmp.getVideoPath() != null) {

						final String videoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ itemTmp.getVideoPath();

						imageView.setVisibility(View.GONE);
						frameLayout.setVisibility(View.VISIBLE);

						final ImageView video_image = (ImageView) frameLayout.findViewById(R.id.video_img);
						final VideoView video_show = (VideoView) frameLayout.findViewById(R.id.video);
						final ImageButton video_player = (ImageButton) frameLayout.findViewById(R.id.player);
						
						//加载视频的第一帧画面
						/**
						 * 1.首先获取视频路径
						 * 2.然后创建 MediaMetadataRetriever
						 * 3.再调用 setDataSource()函数,
						 * 4.然后通过   getFrameAtTime()函数获得视频的帧画面,并以Bitmap的形式保存.
						 */
						
						path = videoPath;
						// The first frame is read once when the page is built, so the video's
						// thumbnail shows before play. The retriever is released right after. A
						// video that cannot be read keeps its page, without a thumbnail.
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						try {
							mmr.setDataSource(videoPath); 
							Bitmap bitmap = mmr.getFrameAtTime();
							video_image.setImageBitmap(bitmap); 
						} catch (RuntimeException e) {
							e.printStackTrace();
						} finally {
							mmr.release();
						}
						
						// Play hides the thumbnail, starts the VideoView from this page's path,
						// attaches a new MediaController and records this page's widgets in both
						// sets of fields.
						video_player.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								video_show.setVisibility(View.VISIBLE);
								video_image.setVisibility(View.GONE);
								video_show.setVideoPath(videoPath);
								video_show.start();
								
								//显示控制栏
								MediaController mc = new MediaController(ListShowActivity.this);
								video_show.setMediaController(mc);
								video_player.setVisibility(View.GONE);
								
								mPlayingVideo = video_show;
								mImageView = video_image;
								mPlayer = video_player;
								
								// 记录最后播放的视频控件,在onPause中重置其状态
								mLastVideoImage = video_image;
								mLastVideo = video_show;
								mLastVideoPlayer = video_player;
							}
						});
						
						// Completion puts this page back to thumbnail and play button; the widgets
						// are captured per page, so only this page changes.
						video_show.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								video_show.setVisibility(View.GONE);
								video_player.setVisibility(View.VISIBLE);
								video_image.setVisibility(View.VISIBLE);
							}
						});
						
						pageview.add(item);
					}
				}

				// The edit button is shown only on image pages; this handles the first page and
				// onPageSelected handles the rest.
				mEditImage = mItemList.get(0).getImgPath();

				if (mEditImage == null) {
					mBtn_edit.setVisibility(Button.GONE);
				} else {
					mBtn_edit.setVisibility(Button.VISIBLE);
				}

				// Listeners are bound to position 0 first; every page change binds them again for
				// the new position.
				initButton(0);
				// The adapter is set only after pageview is complete, because getCount reads its
				// size.
				viewPager.setAdapter(mPagerAdapter);
				viewPager.setOnPageChangeListener(new GuidePageChangeListener());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 按钮添加监听事件
	 * 
	 * @param position
	 *            当前图片所在下标
	 */
	private void initButton(int position) {
		// Every listener below reads mItemList at this captured index. A later call replaces them,
		// since each view keeps a single click listener.
		final int posstion = position;

		mBtn_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					StaticUtils.toFabric(StaticUtils.EXPECTD,"click edit");
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + mEditImage;
					// getUriForFile needs a provider declared with the package name as its
					// authority; if the file is not covered it throws, and the catch below runs.
					Uri imageUri = FileProvider.getUriForFile(ListShowActivity.this, getPackageName(), new File(path));
					
					// The send intent is limited to one package; if that app is missing,
					// startActivity throws and the catch fades in the prompt layer over 250 ms.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM,imageUri);
					intent.setPackage("club.magicphoto.squarequicknew");
					startActivity(intent);
					
				} catch (Exception e) {
					e.printStackTrace();
					mRl_SquareQuick_close.setVisibility(View.VISIBLE);
					AnimationSet aset2 = new AnimationSet(true);
					AlphaAnimation alphaAnim2 = new AlphaAnimation(0.0f, 1.0f);
					alphaAnim2.setDuration(250);
					aset2.addAnimation(alphaAnim2);
					
					mRl_SquareQuick_close.startAnimation(aset2);
				}

			}
		});
	
		// Tapping the prompt layer hides it at once and plays a 250 ms fade-out.
		mRl_SquareQuick_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mRl_SquareQuick_close.setVisibility(View.GONE);
				AnimationSet aset2 = new AnimationSet(true);
				AlphaAnimation alphaAnim2 = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim2.setDuration(250);
				aset2.addAnimation(alphaAnim2);
				mRl_SquareQuick_close.startAnimation(aset2);
			}
		});
		
		// The prompt image either opens the other app or sends the user to its store page.
		mSquareQuick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果没安装则去商店下载,如果安装则打开该APP
				OtherApp.openIntentOrInMarket(ListShowActivity.this, "club.magicphoto.squarequicknew", "mobi.charmer.squarequick.activity.LoadingActivity");
			}
		});
		
		
		// Both back controls finish the activity.
		mBtn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(updateListFragmentStatus!=0){
					
				}
				
				finish();
			}
		});
		
		mRL_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(updateListFragmentStatus!=0){
					
				}
				finish();
			}
		});
		
		// Share sends the absolute image path when the record has one, otherwise the absolute
		// video path.
		mBtn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/**
				 * 分享的是图片,也有可能是视频
				 */
				String imgPath = mItemList.get(posstion).getImgPath();
				if (imgPath != null) {
				getFunctionUtils().shareImageToAll(ListShowActivity.this,
						Environment.getExternalStorageDirectory()+mItemList.get(posstion).getImgPath());
				}else{
				getFunctionUtils().shareVideoToAll(ListShowActivity.this,
						Environment.getExternalStorageDirectory()+mItemList.get(posstion).getVideoPath());
				}
			}
		});
		

		// Like status 0 becomes 1 and any other value becomes 0. The in-memory record, the icon
		// and the database row change together, and listNeedsReload is set.
		history_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					StaticUtils.toFabric(StaticUtils.EXPECTD_SETTING,"Album like");
					if(mItemList.size()!=0&&mItemList!=null){
						
						if(mItemList.get(posstion).getLikeStatus()==0){
							mItemList.get(posstion).setLikeStatus(1);
							history_like.setImageResource(R.drawable.img_repost_like_selected);
							//更新数据库
							DownPageFragment.dao.updateLikeStatus(mItemList.get(posstion).getId(), 1);
							ImageDownloaderApplication.listNeedsReload=true;
						}else{
							mItemList.get(posstion).setLikeStatus(0);
							history_like.setImageResource(R.drawable.img_repost_like);
							//更新数据库
							DownPageFragment.dao.updateLikeStatus(mItemList.get(posstion).getId(), 0);
							ImageDownloaderApplication.listNeedsReload=true;
						}
					}
					// adStatus is set on each tap that got this far without an exception.
					ImageDownloaderApplication.adStatus = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		/**
		 * 点击“information”按钮,新建Dialog显示文件名、分辨率、大小和保存路径
		 */
		mBtn_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					String imgPath = mItemList.get(posstion).getImgPath();
					String videoPath = mItemList.get(posstion).getVideoPath();
					
					if (imgPath != null) {
						System.out.println("imgPath:" + imgPath);
						try {
							File file = new File(Environment
									.getExternalStorageDirectory() + imgPath);
							String fileSizes = FileSizeUtil.formatFileSize(
									FileSizeUtil.getFileSize(file));
							System.out.println("文件大小是：" + fileSizes);
							// The Options keep their defaults, so decodeFile decodes the whole
							// bitmap just to fill outWidth and outHeight. When that runs out of
							// memory, the catch below skips the dialog. A file that cannot be
							// decoded gives "-1x-1".
							Options options = new Options();
							BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory() + imgPath, options);
							int mImageWidth = options.outWidth;
							int mImageHeight = options.outHeight;
							String pixel = mImageWidth + "x" + mImageHeight;
							System.out.println("分辨率：" + mImageWidth + "x"
									+ mImageHeight);
							// The file name is the text after the last slash, e.g. "/dir/a.jpg"
							// gives "a.jpg"; with no slash, lastIndexOf is -1 and the whole path
							// is used.
							String fileName = imgPath.substring(imgPath
									.lastIndexOf("/") + 1);
							System.out.println("文件名" + fileName);
							String savePath = Environment.getExternalStorageDirectory()
									+ imgPath;
							System.out.println("文件保存路径：" + savePath);
							showInfoDialog(fileName, pixel, fileSizes, savePath);
						
						} catch (OutOfMemoryError e1) {
							e1.printStackTrace();
						}
						
					}else{
						//imgPath 为null ,处理视频信息
						String savePath = Environment.getExternalStorageDirectory()+videoPath;
						System.out.println("视频保存路径："+savePath);
						String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
						
						//文件大小
						long videoSize = FileSizeUtil.getFileSize(new File(savePath));
						System.out.println("视频大小："+videoSize);
						String fileSizes = FileSizeUtil.formatFileSize(videoSize);
						System.out.println("视频大小："+fileSizes);
						
						//视频长宽
						MediaMetadataRetriever retr = new MediaMetadataRetriever();  
						// If the source cannot be set, the retriever is released and the exception
						// rethrown; the outer catch then logs it and no dialog appears.
						try {
							retr.setDataSource(savePath);  
						} catch (RuntimeException e) {
							retr.release();
							throw e;
						}
						// extractMetadata returns strings; a missing value concatenates as "null",
						// e.g. "nullx720".
						String videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
						String videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
						String pixel = videoWidth + "x" + videoHeight;
						System.out.println("视频长宽："+videoWidth+ "x"+videoHeight);
						retr.release();
						showInfoDialog(fileName, pixel, fileSizes, savePath);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		/**
		 * 跳转到instagram里面去
		 */
		mBtn_skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// downPath may hold parts joined by "@@"; only the first part is passed, and a
					// null downPath is passed as is.
					String downPath = mItemList.get(posstion).getDownPath();
					if (downPath == null) {
						getFunctionUtils().skipToInstagram(ListShowActivity.this,
								downPath); 
					} else {
						String[] split = downPath.split("@@");
						getFunctionUtils().skipToInstagram(ListShowActivity.this,
								split[0]); 
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		mBtn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String downPath = mItemList.get(posstion).getDownPath();
				// Below API 19 a repost opens a system chooser with a file URI and a MIME type
				// chosen by image or video; from 19 up it goes through FunctionUtils.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					/**
					 * 19以下系统处理
					 */
					// 根据imgPath判断是图片还是视频
					String imgPath = mItemList.get(posstion).getImgPath();
					if (imgPath != null) {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						File file = new File(Environment.getExternalStorageDirectory()+ mItemList.get(posstion).getImgPath());
						Uri imageUri = Uri.fromFile(file);
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						startActivity(Intent.createChooser(shareIntent, "Repost to"));
					}else {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						File file = new File(Environment.getExternalStorageDirectory()+ mItemList.get(posstion).getVideoPath());
						Uri videoUri = Uri.fromFile(file);
						shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
						startActivity(Intent.createChooser(shareIntent, "Repost to"));
					}

				} else {
					/**
					 * 19以上系统处理
					 */
					if (downPath == null) {

						String imgPath = mItemList.get(posstion).getImgPath();
						if (imgPath != null) {
							getFunctionUtils()
									.sendImageToInstagram(
											ListShowActivity.this,
											Environment
													.getExternalStorageDirectory()
													+ mItemList.get(posstion)
															.getImgPath(),mItemList.get(posstion).getAccountNumber());
						} else {
							getFunctionUtils()
							.sendVideoToInstagram(
									ListShowActivity.this,
									Environment
											.getExternalStorageDirectory()
											+ mItemList.get(posstion)
													.getVideoPath(),mItemList.get(posstion).getAccountNumber());
						}

					} else {
						// A second "@@" part, e.g. "x@@y" giving "y", is passed as an extra
						// argument. Without it, the calls match the null-downPath branch.
						String[] split = downPath.split("@@");
						if (split.length > 1) {
							String imgPath = mItemList.get(posstion).getImgPath();
							if (imgPath != null) {
								getFunctionUtils().sendImageToInstagram(
										ListShowActivity.this,
										Environment
												.getExternalStorageDirectory()
												+ mItemList.get(posstion)
														.getImgPath(),
										mItemList.get(posstion)
												.getAccountNumber(), split[1]);
							} else {
								getFunctionUtils().sendVideoToInstagram(
										ListShowActivity.this,
										Environment
												.getExternalStorageDirectory()
												+ mItemList.get(posstion)
														.getVideoPath(),
										mItemList.get(posstion)
												.getAccountNumber(), split[1]);
								
							}
						} else {

							String imgPath = mItemList.get(posstion).getImgPath();
							if (imgPath != null) {
								getFunctionUtils()
										.sendImageToInstagram(
												ListShowActivity.this,
												Environment
														.getExternalStorageDirectory()
														+ mItemList
																.get(posstion)
																.getImgPath(),mItemList.get(posstion).getAccountNumber());
							} else {
								getFunctionUtils()
								.sendVideoToInstagram(
										ListShowActivity.this,
										Environment
												.getExternalStorageDirectory()
												+ mItemList
														.get(posstion)
														.getVideoPath(),mItemList.get(posstion).getAccountNumber());
							}
						}
					}
				}
			}
		});
	}

	// 顯示圖片詳細信息的dialog
	private void showInfoDialog(String fileName, String pixel, String fileSizes,
			String savePath) {
		// The dialog is shown before the inflated layout is set as its window content, so the
		// layout replaces the builder's default content; dialog2 holds the latest dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.alert_img, null);
		TextView tv_filename = (TextView) v.findViewById(R.id.tv_filename);
		TextView tv_pixel = (TextView) v.findViewById(R.id.tv_pixel); // 分辨率
		TextView tv_size = (TextView) v.findViewById(R.id.tv_size);
		TextView tv_path = (TextView) v.findViewById(R.id.tv_path); // 路径
		// 初始化控件的值
		tv_filename.setText(fileName);
		tv_pixel.setText(pixel);
		tv_size.setText(fileSizes);
		tv_path.setText(savePath);

		dialog2 = builder.create();
		dialog2.show();
		dialog2.getWindow().setContentView(v);
	}

	/**
	 * 获取控件实例
	 */
	private void initView() {

		// All views come from the list_show layout; the skip button is hidden below API 19.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 获取内容事件类型的控件
		mRL_return = (RelativeLayout) findViewById(R.id.history_return);
		mBtn_return = (ImageButton) findViewById(R.id.history_btn_return);
		mBtn_edit = (ImageButton) findViewById(R.id.history_edit);
		mBtn_send = (ImageButton) findViewById(R.id.history_send);
		mBtn_skip = (ImageButton) findViewById(R.id.history_skip);
		mBtn_info = (ImageButton) findViewById(R.id.history_info);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mBtn_skip.setVisibility(View.GONE);
		}
		
		mBtn_share = (ImageButton) findViewById(R.id.history_share);
		history_like = (ImageButton) findViewById(R.id.history_like);
		mSquareQuick = (ImageView) findViewById(R.id.square_quick);
		mRl_SquareQuick_close = (RelativeLayout) findViewById(R.id.rl_squarequick_close);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_now = (TextView) findViewById(R.id.tv_now);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清理临时图片目录
		deleteAllFiles(new File(Environment.getExternalStorageDirectory()+ "/imageDownloaderBitmap/"));
		
			// The jump to the start page happens once; resetting to 0 keeps the current page on
			// later resumes.
			if (skip_index != 0){
				viewPager.setCurrentItem(skip_index);
				skip_index = 0;
			}
	}

	/**
	 * Recursively deletes everything under root but not root itself. listFiles returns null for a
	 * missing folder or a plain file, so those calls do nothing, and any exception from delete is
	 * ignored.
	 */
	public void deleteAllFiles(File root) {

		File files[] = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) {
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}

			}
		}
	
	}

	/**
	 * Serves the prebuilt page views; instantiateItem returns the view itself, so isViewFromObject
	 * can compare by identity.
	 */
	@SuppressWarnings("deprecation")
	PagerAdapter mPagerAdapter = new PagerAdapter() {

		// 判断卡片数
		@Override
		public int getCount() {
			return pageview.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 销毁卡片
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageview.get(position));
		}

		// 创建卡片
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageview.get(position));
			return pageview.get(position);
		}
	};

	/**
	 * 暂停时重置最后播放视频的控件状态
	 */
	@Override
	protected void onPause() {
		// Only the visibility of the last played page is reset here; playback itself is not
		// stopped in this method.
		super.onPause();

		
		if(mLastVideo !=null)
			mLastVideo.setVisibility(View.GONE);
		if(mLastVideoPlayer !=null)
			mLastVideoPlayer.setVisibility(View.VISIBLE);;
		if(mLastVideoImage !=null)
			mLastVideoImage.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The position indexes mItemList directly, since it matches pageview after filtering.
			mEditImage = mItemList.get(position).getImgPath();

			if (mEditImage == null) {
				mBtn_edit.setVisibility(Button.GONE);
			} else {
				mBtn_edit.setVisibility(Button.VISIBLE);
			}

			tv_now.setText(String.valueOf(position + 1));

			if(mItemList.get(position).getLikeStatus()==1){
				history_like.setImageResource(R.drawable.img_repost_like_selected);
			}else{
				history_like.setImageResource(R.drawable.img_repost_like);
			}
			// Rebinding makes share, like, info, send and skip act on the record of the newly
			// selected page.
			initButton(position);
			
			// 停止正在播放的视频
			if(mPlayingVideo!=null){
				// Stops the last started video and restores its thumbnail and play button; the
				// three fields are set together on play, so they are non-null together.
				mPlayingVideo.stopPlayback();
				mImageView.setVisibility(View.VISIBLE);
				mPlayingVideo.setVisibility(View.GONE);
				mPlayer.setVisibility(View.VISIBLE);
			}

		}

	}

}
