/*
 * Lets the user pick and crop a photo as a watch wallpaper, preview it with time and info
 * overlays, and turn it into a binary file for upload to the watch. Settings live in a
 * running-data store under keys ending in "-" + macid. Watch size, shape and color mode are read
 * from there, and the time position, above/below content, font color index and image path are
 * written back whenever they change. A preview click opens PictureSelector, which crops through
 * ImageFileCropEngine and returns to the registered launcher; the launcher checks the crop against
 * the watch size and refreshes the preview. Overlay positions come from one native call, and the
 * update button uses another to pack the pixels into wallpaper.bin before starting
 * OtaWallpaperActivity.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.ota.OtaWallpaperActivity;
import com.lanratra.ibraceletplus.aigoband.pictureselector.GlideEngine;
import com.lanratra.ibraceletplus.aigoband.pictureselector.ImageLoaderUtils;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;
import com.lanratra.ibraceletplus.aigoband.util.ViewUtil;
import com.lanratra.ibraceletplus.aigoband.widget.DialogPicker;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.StyleUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CustomWallpaperActivity extends BaseActivity {
    /**
     * Bound by ButterKnife; enableUpdate turns it on and recolors it once a wallpaper path is
     * known, and its click runs OnClickbUpdate.
     */
    @BindView(R.id.btUpdate)
    Button btUpdate;

    @BindView(R.id.tvFontColor)
    TextView tvFontColor;

    /**
     * These three overlay views are looked up with findViewById in initView and again in
     * updateTimePosContent, not bound by ButterKnife; the font color updater tints all three.
     */
    ImageView ivWallpaperTop;
    ImageView ivWallpaperTime;
    ImageView ivWallpaperBottom;

    @BindView(R.id.tvTimePos)
    TextView tvTimePos;

    @BindView(R.id.tvTimeUp)
    TextView tvTimeUp;

    @BindView(R.id.tvTimeBottom)
    TextView tvTimeBottom;

    /**
     * Path of the current cropped wallpaper image; an empty string means none is chosen, and every
     * "has image" flag passed to the overlay updaters is derived from it.
     */
    private String newFilename = "";
    /**
     * Index into itemsTimePos (0 to 3); the default 3 only lasts until initData loads the stored
     * value.
     */
    private int timePos = 3;
    /**
     * Indices into itemsTimeExtraInfo (0 to 4); 0 hides the matching overlay icon, and equal
     * nonzero values for above and below are refused by the updaters and by the update button.
     */
    private int timeAboveContent = 0;
    private int timeBelowContent = 0;
    /**
     * The font color split into channels for the native encoder, while fontColor holds the same
     * color packed for the preview tint and the upload intent; updateContentFontColor sets all
     * four together.
     */
    private int fontRed = 255;
    private int fontGreen = 255;
    private int fontBlue = 255;
    private int fontColor = Color.WHITE;
    /**
     * Index into itemsFontColor (0 to 8), restored in initData and saved again on every color
     * change.
     */
    private int fontColorPos = 0;
    /**
     * Reset at the start of each translateBmpToBin and set only after wallpaper.bin is written, so
     * OnClickbUpdate never proceeds on a previous run's success.
     */
    private boolean wallpaperBinReady = false;

    /**
     * Labels for the three pickers, filled from string resources in initData; the array lengths
     * bound the indices that the update methods can accept without an
     * ArrayIndexOutOfBoundsException.
     */
    private String[] itemsTimePos = new String[4];
    private String[] itemsTimeExtraInfo = new String[5];
    private String[] itemsFontColor = new String[9];

    /**
     * 图片选择结果回调
     */
    private ActivityResultLauncher<Intent> launcherResult;

    /**
     * Picker style read by buildOptions to color the crop screen.
     */
    private PictureSelectorStyle selectorStyle;
    /**
     * civWallpaper is shown for watch shape 0 and for unknown shapes, ivWallpaper for shape 1;
     * both always get the same image so switching shape needs no reload.
     */
    CircleImageView  civWallpaper;
    ImageView        ivWallpaper;
    RelativeLayout   rlWallpaperPanel;
    TextView         tvClickTip;

    static {
        // Loading the library in the static initializer guarantees it is in place before any
        // native method of this class can run.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_wallpaper);
        // initData must run first, because initView reads the label arrays, the restored indices
        // and the result launcher that initData creates.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the picker labels and then restores the saved choices; Integer.parseInt throws
     * NumberFormatException if a stored value is not a number.
     */
    private void initData() {
        itemsTimePos[0] = getResources().getString(R.string.Time_ShowDirect_RightDown);
        itemsTimePos[1] = getResources().getString(R.string.Time_ShowDirect_RightUP);
        itemsTimePos[2] = getResources().getString(R.string.Time_ShowDirect_LeftDown);
        itemsTimePos[3] = getResources().getString(R.string.Time_ShowDirect_LeftUP);

        itemsTimeExtraInfo[0] = getResources().getString(R.string.Time_Show_None);
        itemsTimeExtraInfo[1] = getResources().getString(R.string.Time_Show_Date);
        itemsTimeExtraInfo[2] = getResources().getString(R.string.Time_Show_Sleep);
        itemsTimeExtraInfo[3] = getResources().getString(R.string.Time_Show_Heart);
        itemsTimeExtraInfo[4] = getResources().getString(R.string.Time_Show_Step);

        itemsFontColor[0] = getResources().getString(R.string.Text_Color_White);
        itemsFontColor[1] = getResources().getString(R.string.Text_Color_Black);
        itemsFontColor[2] = getResources().getString(R.string.Text_Color_Yellow);
        itemsFontColor[3] = getResources().getString(R.string.Text_Color_Orange);
        itemsFontColor[4] = getResources().getString(R.string.Text_Color_Pink);
        itemsFontColor[5] = getResources().getString(R.string.Text_Color_Purple);
        itemsFontColor[6] = getResources().getString(R.string.Text_Color_Blue);
        itemsFontColor[7] = getResources().getString(R.string.Text_Color_LightBlue);
        itemsFontColor[8] = getResources().getString(R.string.Text_Color_Green);

        // Values are stored by the update methods as String.valueOf of an int, so parsing
        // round-trips them; the string defaults apply on first use for a device.
        timePos = Integer.parseInt(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_TIME_POS" + "-" + macid, "3"));
        timeAboveContent = Integer.parseInt(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_TIME_ABOVE_CONTENT" + "-" + macid, "0"));
        timeBelowContent = Integer.parseInt(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_TIME_BELOW_CONTENT" + "-" + macid, "0"));

        fontColorPos = Integer.parseInt(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_FONT_COLOR_POS" + "-" + macid, "0"));

        selectorStyle = new PictureSelectorStyle();
        // The androidx result API requires registration before the activity is started, so the
        // launcher is created here during onCreate rather than in a click handler.
        launcherResult = createActivityResultLauncher();
    }

    /**
     * Only RESULT_OK is processed; a cancel is just logged and leaves the image and all settings
     * unchanged.
     */
    private ActivityResultLauncher<Intent> createActivityResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        if (resultCode == RESULT_OK) {
                            ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(result.getData());
                            analyticalSelectResults(selectList);
                        } else if (resultCode == RESULT_CANCELED) {
                            saveLog("onActivityResult PictureSelector Cancel");
                        }
                    }
                });
    }

    /**
     * Validates the cropped image against the watch size and, if it is large enough, saves its
     * path, shows it and redraws the overlays; the picker is set to a single image, so the loop
     * normally runs once.
     */
    private void analyticalSelectResults(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            // Fills in missing dimensions by probing the file, using image or video probing
            // according to the MIME type.
            if (media.getWidth() == 0 || media.getHeight() == 0) {
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(CustomWallpaperActivity.this, media.getPath());
                    media.setWidth(imageExtraInfo.getWidth());
                    media.setHeight(imageExtraInfo.getHeight());
                } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                    MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(CustomWallpaperActivity.this, media.getPath());
                    media.setWidth(videoExtraInfo.getWidth());
                    media.setHeight(videoExtraInfo.getHeight());
                }
            }
            saveLog("文件名: " + media.getFileName());
            saveLog("是否压缩:" + media.isCompressed());
            saveLog("压缩:" + media.getCompressPath());
            saveLog("初始路径:" + media.getPath());
            saveLog("绝对路径:" + media.getRealPath());
            saveLog("是否裁剪:" + media.isCut());
            saveLog("裁剪路径:" + media.getCutPath());
            saveLog("是否开启原图:" + media.isOriginal());
            saveLog("原图路径:" + media.getOriginalPath());
            saveLog("沙盒路径:" + media.getSandboxPath());
            saveLog("水印路径:" + media.getWatermarkPath());
            saveLog("视频缩略图:" + media.getVideoThumbnailPath());
            saveLog("原始宽高: " + media.getWidth() + "x" + media.getHeight());
            saveLog("裁剪宽高: " + media.getCropImageWidth() + "x" + media.getCropImageHeight());
            saveLog("文件大小: " + PictureFileUtils.formatAccurateUnitFileSize(media.getSize()));
            saveLog("文件时长: " + media.getDuration());

            // Watch pixel size from the store, default 240 x 240; the crop must be at least this
            // large on both axes.
            int watchWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_WIDTH" + "-" + macid, "240"));
            int watchHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_HEIGHT" + "-" + macid, "240"));
            newFilename = media.getPath();
            saveLog("select result getPath:" + newFilename);
            // The cut path replaces the original path, so the cropped output is what gets
            // validated, previewed and later encoded.
            newFilename = media.getCutPath();
            saveLog("select result getCutPath:" + newFilename);

            // A bounds-only decode fills outWidth and outHeight without allocating pixels; if the
            // file cannot be decoded both are -1, which is below any watch size, so the image is
            // rejected.
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true; //只解析图片边界，获取宽高
            Bitmap myIcon = BitmapFactory.decodeFile(newFilename, op); //获取尺寸信息
            if (myIcon == null) {
                saveLog("通过options获取到的bitmap为空 ===");
            }

            int out_height = op.outHeight;
            int out_width = op.outWidth;
            // Example: watch 240 x 240 and a 1:1 crop from a 200 x 300 photo gives at most 200 x
            // 200, and 200 < 240 rejects it.
            if ((out_width < watchWidth) || (out_height < watchHeight)) {
                saveLog("analyticalSelectResults out size :" +
                        out_width + ", " + out_height +
                        " | watch size: " + watchWidth + ", " + watchHeight);

                Toast.makeText(getActivity(), getString(R.string.Image_Frame_Error), Toast.LENGTH_SHORT).show();
                // On rejection the previously stored path is restored, so the preview and the
                // later upload keep using the last accepted image.
                newFilename = iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_IMG_FILENAME" + "-" + macid, "");
                return;
            }
            // Stored before the views are updated, so initView shows this image the next time the
            // screen opens.
            iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_IMG_FILENAME" + "-" + macid, newFilename);

            civWallpaper.setImageURI(Uri.fromFile(new File(newFilename)));
            ivWallpaper.setImageURI(Uri.fromFile(new File(newFilename)));
            ivWallpaperTime.setVisibility(View.VISIBLE);
            tvClickTip.setVisibility(View.INVISIBLE);

            if (!newFilename.isEmpty()) {
                enableUpdate();
            }

            // Redraws all overlays now that an image is present; the above/below updaters compare
            // against the current field values, so restoring the same values passes their
            // duplicate check.
            updateTimePosContent(timePos, !newFilename.isEmpty());
            updateTimeAboveContent(timeAboveContent, !newFilename.isEmpty());
            updateTimeBelowContent(timeBelowContent, !newFilename.isEmpty());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Builds UCrop options with a locked aspect ratio equal to the watch size and the same numbers
     * as the maximum result size, so a large enough source crops to exactly the watch size, e.g.
     * 240 x 240.
     */
    private UCrop.Options buildOptions(int iAspectRatioX, int iAspectRatioY) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);            // 隐藏底部工具
        options.setFreeStyleCropEnabled(false);         // 不允许自由调整裁剪框
        options.setShowCropFrame(true);                 // 是否显示裁剪边框 true:显示
        options.setShowCropGrid(false);                 // 裁剪框内网格 false:不显示
        options.setCircleDimmedLayer(false);            // 是否是圆形裁剪区域 false:不是
        // withAspectRatio takes a ratio, so passing pixel sizes such as 240 and 280 gives the same
        // 6:7 frame as passing 6 and 7.
        options.withAspectRatio(iAspectRatioX, iAspectRatioY);  //  裁剪比例
        options.withMaxResultSize(iAspectRatioX, iAspectRatioY);
        options.isCropDragSmoothToCenter(false);        // 图片拖动移动中心
        options.isForbidCropGifWebp(true);              // 是否禁止剪裁Gif和Webp 图片，true:不裁剪
        options.isForbidSkipMultipleCrop(true);         // 是否下一步展现图片单独裁剪 true:单独裁剪
        options.setMaxScaleMultiplier(100);             // 设置最大缩放比例

        // Configuring the status bar and toolbar colors 配置状态栏和标题栏颜色
        if (selectorStyle != null && selectorStyle.getSelectMainStyle().getStatusBarColor() != 0) {
            SelectMainStyle mainStyle = selectorStyle.getSelectMainStyle();
            boolean isDarkStatusBar = mainStyle.isDarkStatusBarBlack();
            int statusBarColor = mainStyle.getStatusBarColor();
            options.isDarkStatusBarBlack(isDarkStatusBar);
            if (StyleUtils.checkStyleValidity(statusBarColor)) {
                options.setStatusBarColor(statusBarColor);
                options.setToolbarColor(statusBarColor);
            } else {
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_grey));
                options.setToolbarColor(ContextCompat.getColor(this, R.color.ps_color_grey));
            }
            TitleBarStyle titleBarStyle = selectorStyle.getTitleBarStyle();
            if (StyleUtils.checkStyleValidity(titleBarStyle.getTitleTextColor())) {
                options.setToolbarWidgetColor(titleBarStyle.getTitleTextColor());
            } else {
                options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.ps_color_white));
            }
        } else {
            options.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_grey));
            options.setToolbarColor(ContextCompat.getColor(this, R.color.ps_color_grey));
            options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.ps_color_white));
        }
        return options;
    }

    /**
     * A new engine is built per click, with the watch size read when initView ran.
     */
    private ImageFileCropEngine getCropFileEngine(int iAspectRatioX, int iAspectRatioY) {
        return new ImageFileCropEngine(iAspectRatioX, iAspectRatioY);
    }

    /**
     * Finds the views, restores the saved image, chooses the round or rectangular preview, sizes
     * the panel to the watch aspect ratio, then wires each picker and applies the saved overlay
     * and color choices.
     */
    private void initView() {
        civWallpaper = findViewById(R.id.civWallpaper);
        ivWallpaper = findViewById(R.id.ivWallpaper);
        rlWallpaperPanel = findViewById(R.id.rlWallpaperPanel);
        ivWallpaperTop = findViewById(R.id.ivWallpaperTop);
        ivWallpaperTime = findViewById(R.id.ivWallpaperTime);
        ivWallpaperBottom = findViewById(R.id.ivWallpaperBottom);
        tvClickTip = findViewById(R.id.tvClickTip);

        // A saved path restores the preview and enables the update button right away; the file
        // itself is not checked here.
        newFilename = iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_IMG_FILENAME" + "-" + macid, "");
        if (!newFilename.isEmpty()) {
            civWallpaper.setImageURI(Uri.fromFile(new File(newFilename)));
            ivWallpaper.setImageURI(Uri.fromFile(new File(newFilename)));
            tvClickTip.setVisibility(View.INVISIBLE);
            enableUpdate();
        }

        // Shape 0 or any unknown value uses the circular preview, shape 1 the rectangular one.
        int watchShape = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_SHAPE" + "-" + macid, "0"));
        if (watchShape == 0) {
            civWallpaper.setVisibility(View.VISIBLE);
            ivWallpaper.setVisibility(View.INVISIBLE);
        } else if (watchShape == 1) {
            civWallpaper.setVisibility(View.INVISIBLE);
            ivWallpaper.setVisibility(View.VISIBLE);
        } else {
            civWallpaper.setVisibility(View.VISIBLE);
            ivWallpaper.setVisibility(View.INVISIBLE);
        }

        int watchWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_WIDTH" + "-" + macid, "240"));
        int watchHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_HEIGHT" + "-" + macid, "240"));

        // Both previews open the same single-image gallery picker with cropping to the watch size;
        // the result comes back through launcherResult.
        civWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureSelectionModel model = PictureSelector.create(CustomWallpaperActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCropEngine(getCropFileEngine(watchWidth, watchHeight))
                        .setMaxSelectNum(1)
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .setOutputCameraDir("/JYouPro");
                forSelectResult(model);
            }
        });

        // Scales the 160dp square so the longer watch side grows. Example: if 160dp is 480 px and
        // the watch is 240 x 280, the height becomes 480 * 280 / 240 = 560 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivWallpaper.getLayoutParams();
        int iWidth = ViewUtil.dp2px(this, 160);
        int iHeight = ViewUtil.dp2px(this, 160);
        if (watchWidth < watchHeight) {
            iHeight = iWidth * watchHeight / watchWidth;
        } else if (watchWidth > watchHeight) {
            iWidth = iHeight * watchWidth / watchHeight;
        }
        params.width = iWidth;
        params.height = iHeight;
        ivWallpaper.setLayoutParams(params);
        // The panel gets the same size as the rectangular preview so the overlays line up with it.
        rlWallpaperPanel.setLayoutParams(params);
        ivWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureSelectionModel model = PictureSelector.create(CustomWallpaperActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCropEngine(getCropFileEngine(watchWidth, watchHeight))
                        .setMaxSelectNum(1)
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .isDirectReturnSingle(true)
                        .setOutputCameraDir("/JYouPro");
                forSelectResult(model);
            }
        });

        // Applies the saved time position at start-up; the picker then calls the same method with
        // the index the user confirms.
        updateTimePosContent(timePos, !newFilename.isEmpty());
        tvTimePos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPicker picker = new DialogPicker(CustomWallpaperActivity.this.getActivity());
                picker.showList(itemsTimePos);
                picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                    @Override
                    public void getPicker(int typePos, int iDLen, int errorTime) {
                        updateTimePosContent(typePos, !newFilename.isEmpty());
                    }
                });
            }
        });

        // Above and below are restored in this order, each checked against the other's current
        // field, both of which initData has already loaded.
        updateTimeAboveContent(timeAboveContent, !newFilename.isEmpty());
        updateTimeBelowContent(timeBelowContent, !newFilename.isEmpty());
        tvTimeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPicker picker = new DialogPicker(CustomWallpaperActivity.this.getActivity());
                picker.showList(itemsTimeExtraInfo);
                picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                    @Override
                    public void getPicker(int typePos, int iDLen, int errorTime) {
                        updateTimeAboveContent(typePos, !newFilename.isEmpty());
                    }
                });
            }
        });

        tvTimeBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPicker picker = new DialogPicker(CustomWallpaperActivity.this.getActivity());
                picker.showList(itemsTimeExtraInfo);
                picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                    @Override
                    public void getPicker(int typePos, int iDLen, int errorTime) {
                        updateTimeBelowContent(typePos, !newFilename.isEmpty());
                    }
                });
            }
        });

        // Restores the saved font color, tinting the overlays before any picker is used.
        updateContentFontColor(fontColorPos);
        tvFontColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogPicker picker = new DialogPicker(CustomWallpaperActivity.this.getActivity());
                picker.showList(itemsFontColor);
                picker.setOnConfirmListener(new DialogPicker.OnConfirmListener() {
                    @Override
                    public void getPicker(int typePos, int iDLen, int errorTime) {
                        updateContentFontColor(typePos);
                    }
                });
            }
        });
    }

    /**
     * Starts the configured picker through the launcher, so the selection arrives in the callback
     * built by createActivityResultLauncher.
     */
    private void forSelectResult(PictureSelectionModel model) {
        // Call the launch method to start an activity and get the result
        model.forResult(launcherResult);
    }

    /**
     * Saves the index, then sets the packed color and its channels from a fixed table; for
     * example, index 3 gives Color.rgb(227, 207, 87) with red 227, green 207 and blue 87.
     */
    private void updateContentFontColor(int typePos) {
        tvFontColor.setText(itemsFontColor[typePos]);
        fontColorPos = typePos;
        iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_FONT_COLOR_POS" + "-" + macid, String.valueOf(fontColorPos));

        // White is the starting value, so an index with no matching case leaves white in
        // fontColor; the channels keep their previous values.
        fontColor = Color.WHITE;
        switch (typePos) {
            case 0:
                fontColor = Color.WHITE;
                fontRed = 255;
                fontGreen = 255;
                fontBlue = 255;
                break;
            case 1:
                fontColor = Color.BLACK;
                fontRed = 0;
                fontGreen = 0;
                fontBlue = 0;
                break;
            case 2:
                fontColor = Color.YELLOW;
                fontRed = 255;
                fontGreen = 255;
                fontBlue = 0;
                break;
            case 3:
                fontColor = Color.rgb(227, 207, 87);
                fontRed = 227;
                fontGreen = 207;
                fontBlue = 87;
                break;
            case 4:
                fontColor = Color.rgb(255, 192, 203);
                fontRed = 255;
                fontGreen = 192;
                fontBlue = 203;
                break;
            case 5:
                fontColor = Color.rgb(128, 0, 128);
                fontRed = 128;
                fontGreen = 0;
                fontBlue = 128;
                break;
            case 6:
                fontColor = Color.BLUE;
                fontRed = 0;
                fontGreen = 0;
                fontBlue = 255;
                break;
            case 7:
                fontColor = Color.CYAN;
                fontRed = 0;
                fontGreen = 255;
                fontBlue = 255;
                break;
            case 8:
                fontColor = Color.GREEN;
                fontRed = 0;
                fontGreen = 255;
                fontBlue = 0;
                break;
        }

        // Tinting all three overlay views lets the preview show the chosen color on the time and
        // info icons.
        ivWallpaperTop.setColorFilter(fontColor);
        ivWallpaperTime.setColorFilter(fontColor);
        ivWallpaperBottom.setColorFilter(fontColor);
    }

    /**
     * Refuses a below choice equal to a nonzero above choice, showing a dialog and changing
     * nothing. Example: above 3 and below 3 is refused, but 0 may be used on both sides.
     */
    private void updateTimeBelowContent(int typePos, boolean bHasImage) {
        if (timeAboveContent > 0 && timeAboveContent == typePos) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Custom_Paper)
                    .setMessage(R.string.Show_Same_Error)
                    .setPositiveButton(R.string.action_ok, null)
                    .show();
            return;
        }
        // The label, field and stored value are updated before the icon, so the saved state
        // matches the preview even if the index has no icon case.
        tvTimeBottom.setText(itemsTimeExtraInfo[typePos]);
        timeBelowContent = typePos;
        iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_TIME_BELOW_CONTENT" + "-" + macid, String.valueOf(timeBelowContent));
        switch (typePos) {
            case 0:
                ivWallpaperBottom.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_date);
                ivWallpaperBottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_sleep);
                ivWallpaperBottom.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_hr);
                ivWallpaperBottom.setVisibility(View.VISIBLE);
                break;
            case 4:
                ivWallpaperBottom.setImageResource(R.mipmap.wallpaper_step);
                ivWallpaperBottom.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Mirrors updateTimeBelowContent for the top icon, checking against the current below choice.
     */
    private void updateTimeAboveContent(int typePos, boolean bHasImage) {
        if (timeBelowContent > 0 && typePos == timeBelowContent) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Custom_Paper)
                    .setMessage(R.string.Show_Same_Error)
                    .setPositiveButton(R.string.action_ok, null)
                    .show();
            return;
        }
        tvTimeUp.setText(itemsTimeExtraInfo[typePos]);
        timeAboveContent = typePos;
        iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_TIME_ABOVE_CONTENT" + "-" + macid, String.valueOf(timeAboveContent));
        switch (typePos) {
            case 0:
                ivWallpaperTop.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivWallpaperTop.setImageResource(R.mipmap.wallpaper_date);
                ivWallpaperTop.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivWallpaperTop.setImageResource(R.mipmap.wallpaper_sleep);
                ivWallpaperTop.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivWallpaperTop.setImageResource(R.mipmap.wallpaper_hr);
                ivWallpaperTop.setVisibility(View.VISIBLE);
                break;
            case 4:
                ivWallpaperTop.setImageResource(R.mipmap.wallpaper_step);
                ivWallpaperTop.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Saves the time position, asks the native code for overlay coordinates at the preview size,
     * moves the top icon there and shows the time image only when a wallpaper exists.
     */
    private void updateTimePosContent(int typePos, boolean bHasImage) {
        tvTimePos.setText(itemsTimePos[typePos]);
        timePos = typePos;
        iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_TIME_POS" + "-" + macid, String.valueOf(timePos));

        // Each one-element array is an out-parameter that the native call fills in its first slot.
        int[] outTimePositionX = new int[1];
        int[] outTimePositionY = new int[1];
        int[] outTopIconPositionX = new int[1];
        int[] outTopIconPositionY = new int[1];
        int[] outBottomIconPositionX = new int[1];
        int[] outBottomIconPositionY = new int[1];
        int[] extra1 = new int[1];
        int[] extra2 = new int[1];
        int[] extra3 = new int[1];
        int[] extra4 = new int[1];
        int[] extra5 = new int[1];
        int[] extra6 = new int[1];

        int watchShapeType = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_SHAPE" + "-" + macid, "0"));
        int watchWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_WIDTH" + "-" + macid, "240"));
        int watchHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_HEIGHT" + "-" + macid, "240"));
        int uiWidth = ViewUtil.dp2px(this, 160);
        int uiHeight = ViewUtil.dp2px(this, 160);

        // Uses the same scaling as initView so the native code computes positions for the preview
        // panel's actual pixel size.
        if (watchWidth < watchHeight) {
            uiHeight = uiWidth * watchHeight / watchWidth;
        } else if (watchWidth > watchHeight) {
            uiWidth = uiHeight * watchWidth / watchHeight;
        }

        saveLog("GetTimePosition: watchShapeType: " + watchShapeType);
        saveLog("GetTimePosition: watchWidth: " + watchWidth);
        saveLog("GetTimePosition: watchHeight: " + watchHeight);
        saveLog("GetTimePosition: uiWidth: " + uiWidth);
        saveLog("GetTimePosition: uiHeight: " + uiHeight);

        // The stored field is passed, so the position just chosen is used; the returned int is not
        // read.
        this.wallpaperGetTimePositionFromJNI(outTimePositionX, outTimePositionY, outTopIconPositionX,
                outTopIconPositionY, outBottomIconPositionX, outBottomIconPositionY,
                extra1, extra2, extra3, extra4, extra5, extra6,
                timePos, watchShapeType, watchWidth, watchHeight, uiWidth, uiHeight);

        saveLog("GetTimePosition: outTimeX: " + outTimePositionX[0]);
        saveLog("GetTimePosition: outTimeY: " + outTimePositionY[0]);
        saveLog("GetTimePosition: outTopContentX: " + outTopIconPositionX[0]);
        saveLog("GetTimePosition: outTopContentY: " + outTopIconPositionY[0]);
        saveLog("GetTimePosition: outBottomContentX: " + outBottomIconPositionX[0]);
        saveLog("GetTimePosition: outBottomContentY: " + outBottomIconPositionY[0]);

        // The views are looked up again, which keeps the fields valid even though the method also
        // runs during initView.
        ivWallpaperTop = (ImageView) findViewById(R.id.ivWallpaperTop);
        ivWallpaperTime = (ImageView) findViewById(R.id.ivWallpaperTime);
        ivWallpaperBottom = (ImageView) findViewById(R.id.ivWallpaperBottom);

        // The top icon's native x/y become its left and top margins, and its width is fixed at
        // 48dp.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ivWallpaperTop.getLayoutParams();
        marginLayoutParams.leftMargin = outTopIconPositionX[0];
        marginLayoutParams.topMargin = outTopIconPositionY[0];
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(marginLayoutParams);
        layoutparams.width = ViewUtil.dp2px(this, 48);
        ivWallpaperTop.setLayoutParams(layoutparams);

        // Without an image the time overlay stays hidden, so an empty preview shows only the tip
        // text.
        if (bHasImage) {
            ivWallpaperTime.setVisibility(View.VISIBLE);
        } else {
            ivWallpaperTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refuses to run while a device sync is flagged, or when both info slots hold the same nonzero
     * choice; otherwise it builds wallpaper.bin and starts the upload screen only if the file was
     * written.
     */
    @OnClick(R.id.btUpdate)
    void OnClickbUpdate() {
        // A stored value of "1" marks the device as busy; a missing key falls back to "0".
        int bIsBusy = Integer.valueOf(iBraceletplusHelper.getRunningData("keepfit.SYNC_PROCESSING", "0"));
        if (bIsBusy == 1) {
            Toast.makeText(getActivity(), getString(R.string.Device_Busy), Toast.LENGTH_SHORT).show();
            return;
        }
        if (timeAboveContent > 0 && timeAboveContent == timeBelowContent) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.Custom_Paper)
                    .setMessage(R.string.Show_Same_Error)
                    .setPositiveButton(R.string.action_ok, null)
                    .show();
            return;
        }
        // Passes the current fields so the binary matches the preview the user sees.
        translateBmpToBin(timePos, timeAboveContent, timeBelowContent, fontRed, fontGreen, fontBlue);
        if (!wallpaperBinReady) {
            return;
        }

        // The upload screen receives the image path and every overlay choice, while the encoded
        // file waits at the fixed wallpaper.bin path.
        Intent intent = new Intent(getActivity(), OtaWallpaperActivity.class);
        intent.putExtra("newFilename", newFilename);
        intent.putExtra("timePos", timePos);
        intent.putExtra("timeAboveContent", timeAboveContent);
        intent.putExtra("timeBelowContent", timeBelowContent);
        intent.putExtra("fontColor", fontColor);
        // Request code 3 is started through getActivity(); onActivityResult below handles only the
        // picker and crop codes.
        getActivity().startActivityForResult(intent, 3);
    }

    /**
     * Handles results delivered through the older request-code path: a picker result runs the same
     * size check and preview refresh as analyticalSelectResults, and a crop result is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The first undersized image returns from the whole method, so later entries in
                // the list are not examined.
                case PictureConfig.CHOOSE_REQUEST:
                    int watchWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_WIDTH" + "-" + macid, "240"));
                    int watchHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_HEIGHT" + "-" + macid, "240"));

                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        saveLog("select result:" + selectList.get(i).getPath());
                        newFilename = selectList.get(i).getCutPath();
                        saveLog("select result cut:" + newFilename);

                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true; //只解析图片边界，获取宽高
                        Bitmap myIcon = BitmapFactory.decodeFile(newFilename, op); //获取尺寸信息
                        if (myIcon == null) {
                            saveLog("通过options获取到的bitmap为空 ===");
                        }

                        int out_height = op.outHeight;
                        int out_width = op.outWidth;
                        if ((out_width < watchWidth) || (out_height < watchHeight)) {
                            saveLog("onActivityResult out size :" +
                                    out_width + ", " + out_height +
                                    " | watch size: " + watchWidth + ", " + watchHeight);

                            Toast.makeText(getActivity(), getString(R.string.Image_Frame_Error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        iBraceletplusHelper.addRunningData("WALLPAPER_WATCH_IMG_FILENAME" + "-" + macid, newFilename);

                        civWallpaper.setImageURI(Uri.fromFile(new File(newFilename)));
                        ivWallpaper.setImageURI(Uri.fromFile(new File(newFilename)));
                        ivWallpaperTime.setVisibility(View.VISIBLE);
                        tvClickTip.setVisibility(View.INVISIBLE);

                        if (!newFilename.isEmpty()) {
                            enableUpdate();
                        }

                        updateTimePosContent(timePos, !newFilename.isEmpty());
                        updateTimeAboveContent(timeAboveContent, !newFilename.isEmpty());
                        updateTimeBelowContent(timeBelowContent, !newFilename.isEmpty());
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    saveLog("request crop.");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getColor(int) is used without a theme, so the text color comes straight from the resource.
     */
    private void enableUpdate() {
        btUpdate.setEnabled(true);
        btUpdate.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Reads the device's encoding settings, decodes the chosen image, has the native code convert
     * the pixels, and writes the result to wallpaper.bin.
     */
    private void translateBmpToBin(int time_position, int timeAboveContent, int timeBelowContent,
                                   int fontRed, int fontGreen, int fontBlue) {
        // Cleared first so a decode failure or write error leaves the flag false.
        wallpaperBinReady = false;
        try {
            // Color mode, shape, unit width and review size are passed through to the native
            // encoder as stored, with the given defaults used on first use.
            int watchColorType = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_COLORMODE" + "-" + macid, "0"));
            int watchShapeType = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_SHAPE" + "-" + macid, "0"));
            int watchWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_WIDTH" + "-" + macid, "240"));
            int watchHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_HEIGHT" + "-" + macid, "240"));
            int watchUnitWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_UNITWIDTH" + "-" + macid, "30"));
            int watchReviewWidth = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_REVIEWWIDTH" + "-" + macid, "160"));
            int watchReviewHeight = Integer.valueOf(iBraceletplusHelper.getRunningData("WALLPAPER_WATCH_REVIEWHEIGHT" + "-" + macid, "160"));

            saveLog("translateBmpToBin: watchColorType: " + watchColorType);
            saveLog("translateBmpToBin: watchShapeType: " + watchShapeType);
            saveLog("translateBmpToBin: watchWidth: " + watchWidth);
            saveLog("translateBmpToBin: watchHeight: " + watchHeight);
            saveLog("translateBmpToBin: watchUnitWidth: " + watchUnitWidth);
            saveLog("translateBmpToBin: watchReviewWidth: " + watchReviewWidth);
            saveLog("translateBmpToBin: watchReviewHeight: " + watchReviewHeight);

            // A missing or undecodable file yields null here, which stops before any native work.
            Bitmap bmp = imgToBitmap2();
            if (bmp == null) {
                saveLog("translateBmpToBin: image decode failed: " + newFilename);
                return;
            }

            // Raw pixel bytes in the bitmap's own layout; for an ARGB_8888 image of 240 x 240 that
            // is 240 * 240 * 4 = 230400 bytes.
            byte[] pixels = BitmapBytes(bmp);
            // Room for 8 bytes per watch pixel, e.g. 240 * 240 * 8 = 460800 bytes; the native call
            // returns how many of them it filled.
            byte[] buffer = new byte[watchWidth * watchHeight * 8];
            int iDLen = this.wallpapergendataFromJNI(pixels, buffer, watchColorType, watchShapeType, watchWidth, watchHeight,
                    watchReviewWidth, watchReviewHeight, watchUnitWidth, time_position, timeAboveContent, timeBelowContent, fontRed, fontGreen, fontBlue);
            // Only the first iDLen bytes are written, so the file holds exactly the encoded data.
            byte[] tmpbuffer = new byte[iDLen];
            System.arraycopy(buffer, 0, tmpbuffer, 0, iDLen);

            String sDirPath = SysUtil.createSDCardDir(getApplicationContext(), "/JYouPro/firmware");
            String sFilePath = sDirPath + "/" + "wallpaper.bin";
            File tmpFile = new File("", sFilePath);
            // Any earlier wallpaper.bin is deleted before the new data is written.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            writeSDFile(sFilePath, tmpbuffer);
            // Set only after the write returns without an exception.
            wallpaperBinReady = true;
        } catch (IOException e) {
            saveLog("translateBmpToBin: write failed: " + e);
        }
    }

    /**
     * Returns true on API level 23 or higher.
     */
    private static boolean checkSDK() {
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a folder under the app's external files directory when external storage is mounted,
     * otherwise under its internal files directory, creating it if needed.
     */
    public static String getFilePath(Context mContext, String folderName) {
        String filePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            filePath = mContext.getExternalFilesDir(folderName).getAbsolutePath();
        } else {
            filePath = mContext.getFilesDir() + File.separator + folderName;
        }
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return filePath;
    }

    /**
     * Creates just the last directory level with mkdir; a failure is logged with Log.i and not
     * rethrown.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * Decodes the bundled qian1 mipmap resource instead of the chosen file.
     */
    private Bitmap imgToBitmap() {
        return BitmapFactory.decodeResource(getApplication().getResources(), R.mipmap.qian1);
    }

    /**
     * Opens newFilename as a stream; if the file is missing the stream stays null, and
     * BitmapFactory.decodeStream returns null for a null stream, which translateBmpToBin reports.
     */
    private Bitmap imgToBitmap2() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(newFilename);
        } catch (FileNotFoundException e) {
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    //Bitmap → byte[]
    public static byte[] BitmapBytes(Bitmap bitmap) {
        //缓冲区
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        //copy to buffer
        bitmap.copyPixelsToBuffer(buffer);
        //数组
        return buffer.array();
    }

    /**
     * The first decode reads only the size; the second decodes with the given inSampleSize in
     * RGB_565, so 2 turns 480 x 480 into 240 x 240 at 2 bytes per pixel. Android rounds the sample
     * size down to a power of two.
     */
    public Bitmap getScaleBitmap(byte[] bt, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//表示返回的bitmap为空，但是只解析图片的尺寸
        BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
        options.inSampleSize = inSampleSize;//inSampleSize 表示缩放大小，当值大于1时候就把图像进行相应的缩小
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;//bitmap返回可用
        return BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
    }

    /**
     * A FileOutputStream without append truncates any existing file; the finally block closes it
     * even if the write fails, and the IOException goes to the caller.
     */
    public void writeSDFile(String fileName, byte[] bytes) throws IOException {
        File file = new File(fileName);
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(bytes);//将byte数组写入文件
        } finally {
            outputStream.close();
        }
    }

    /**
     * Implemented in native-lib; it returns a String and is not called in this class.
     */
    public native String stringFromJNI();

    /**
     * Fills the second array with encoded wallpaper data made from the first array's pixels and
     * the given settings, and returns the number of bytes it wrote.
     */
    public native int wallpapergendataFromJNI(byte[] out,
                                              byte[] out2,
                                              int watchColorType,
                                              int watchShapeType,
                                              int watchWidth,
                                              int watchHeight,
                                              int watchReviewWidth,
                                              int watchReviewHeight,
                                              int watchUnitWidth,
                                              int timePositonType,
                                              int timeAboveContent,
                                              int timeBelowContent,
                                              int fontRed,
                                              int fontGreen,
                                              int fontBlue);

    /**
     * Writes overlay coordinates into the first slot of each array for the given time position,
     * shape, watch size and preview size.
     */
    public native int wallpaperGetTimePositionFromJNI(int[] outTimePositionX,
                                                      int[] outTimePositionY,
                                                      int[] outTopIconPositionX,
                                                      int[] outTopIconPositionY,
                                                      int[] outBottomIconPositionX,
                                                      int[] outBottomIconPositionY,
                                                      int[] extra1,
                                                      int[] extra2,
                                                      int[] extra3,
                                                      int[] extra4,
                                                      int[] extra5,
                                                      int[] extra6,
                                                      int timePositonType,
                                                      int watchShapeType,
                                                      int watchWidth,
                                                      int watchHeight,
                                                      int uiWidth,
                                                      int uiHeight);

    /**
     * Crop engine handed to PictureSelector; it stores the watch size and uses it for both the
     * aspect ratio and the maximum output size in each crop session.
     */
    private class ImageFileCropEngine implements CropFileEngine {
        protected int aspect_ratio_x;
        protected int aspect_ratio_y;

        public ImageFileCropEngine(int iAspectRatioX, int iAspectRatioY) {
            aspect_ratio_x = iAspectRatioX;
            aspect_ratio_y = iAspectRatioY;
        }

        @Override
        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // buildOptions is an outer-class method, which is why the engine is an inner class.
            UCrop.Options options = buildOptions(aspect_ratio_x, aspect_ratio_y);
            UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
            uCrop.withOptions(options);
            uCrop.setImageEngine(new UCropImageEngine() {
                @Override
                public void loadImage(Context context, String url, ImageView imageView) {
                    if (!ImageLoaderUtils.assertValidRequest(context)) {
                        return;
                    }
                    // Thumbnails in the crop screen are loaded by Glide at 180 x 180, and nothing
                    // is loaded once ImageLoaderUtils rejects the context.
                    Glide.with(context).load(url).override(180, 180).into(imageView);
                }

                @Override
                public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call) {
                    // Loads the image to be cropped as a bitmap no larger than the size UCrop asks
                    // for and passes it to the callback.
                    Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (call != null) {
                                call.onCall(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // When Glide clears the target, the callback receives null.
                            if (call != null) {
                                call.onCall(null);
                            }
                        }
                    });
                }
            });
            // The crop screen is started for the fragment with PictureSelector's request code, so
            // its result goes back to the picker.
            uCrop.start(fragment.requireActivity(), fragment, requestCode);
        }
    }
}
