/*
 * Loads head images and the Spine head config off the main thread, and turns a parsed config plus
 * two source bitmaps into the SpineHeadEntity list used for playback. buildHeadEntities walks each
 * param's texHead slots, using cacheImage for ids containing "_1" and cardImage for ids containing
 * "_2". When a source is null it falls back to the default_head drawable, then scales the image to
 * the slot's frame size and collects the results in a set.
 */
package com.cyvozo.gift.spine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cyvozo.gift.spine.api.R;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.FileUtils;
import com.quavatro.cyvozo.json.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.SpineHeadEntity;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 动画中的头像相关的资源 解析模块
 */
public final class SpineHeadLoader {

    public synchronized static Observable<Bitmap> loadHeadBitmap(String headPath) {
        // The decode is deferred until subscription and runs on the io scheduler; the 120 by 120
        // pair is passed straight through to BitmapUtils.
        return Observable.fromCallable((Callable<Bitmap>) () -> {
            return BitmapUtils.loadBitmap(headPath, true, new Pair<>(120, 120));
        }).subscribeOn(Schedulers.io());
    }

    public static Observable<SpineHeadModel> loadConfig(String configDir) {
        return Observable.fromCallable((Callable<SpineHeadModel>) () -> {
            // Reads configDir/config.json. A read or parse exception reaches the subscriber as an
            // error instead of being thrown here.
            String configJson = FileUtils.readText(new File(configDir + File.separator + "config.json"));
            return (SpineHeadModel) JsonUtils.fromJson(configJson, SpineHeadModel.class);
        }).subscribeOn(Schedulers.io());
    }

    private static List<SpineHeadEntity> toEntityList(Set<SpineHeadEntity> spineHeadEntities) {
        // An empty result becomes null, not an empty list, so callers must check for null. This
        // also covers a null config or one without params.
        if (spineHeadEntities == null || spineHeadEntities.size() == 0) {
            return null;
        }
        return new ArrayList<>(spineHeadEntities);
    }

    /**
     * 生成列表，遇到空的头像配置时停止处理当前 texHead
     */
    public static List<SpineHeadEntity> buildHeadEntities(SpineHeadModel config, Bitmap cardImage, Bitmap cacheImage) {
        // The returned list follows HashSet iteration order, not the order of the config.
        Set<SpineHeadEntity> entityList = new HashSet<>();

        if (config == null || CollectionUtils.isEmpty(config.param)) {
            return toEntityList(entityList);
        }

        for (SpineHeadModel.SpineTextHeadModel paramModel : config.param) {
            List<SpineHeadModel.TexHeadBean> texHeadBeans = paramModel.texHead;
            if (CollectionUtils.isEmpty(texHeadBeans)) {
                continue;
            }

            for (SpineHeadModel.TexHeadBean texHeadBean : texHeadBeans) {
                // This is break, not continue: a null slot or a null id skips every later slot in
                // this texHead list, and processing resumes with the next param.
                if (texHeadBean == null) {
                    break;
                }
                String id = texHeadBean.id;
                if (id == null) {
                    break;
                }

                // An id containing both "_1" and "_2" yields two entities, one from each image,
                // while an id containing neither yields none.
                if (id.contains("_1")) {
                    if (cacheImage == null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // The decoded default is stored back into the parameter, so later "_1"
                        // slots reuse it instead of decoding it again.
                        cacheImage = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.default_head, opts);
                    }
                    int width = 0;
                    int height = 0;
                    if (texHeadBean.frame != null) {
                        try {
                            // If w parses but h does not, width keeps its parsed value; for w "80"
                            // and h "x" the slot becomes 80 by 100. A null string also throws
                            // NumberFormatException here.
                            width = Integer.parseInt(texHeadBean.frame.w);
                            height = Integer.parseInt(texHeadBean.frame.h);
                        } catch (NumberFormatException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Missing, unparsable, zero or negative sizes each fall back to 100.
                    if (width <= 0) {
                        width = 100;
                    }
                    if (height <= 0) {
                        height = 100;
                    }
                    Bitmap scaledImage = BitmapUtils.scaleBitmap(cacheImage, width, height);

                    SpineHeadEntity spineHeadEntity = new SpineHeadEntity();
                    spineHeadEntity.boneName = texHeadBean.boneName;
                    spineHeadEntity.spineName = texHeadBean.spineName;
                    spineHeadEntity.bitmap = scaledImage;
                    entityList.add(spineHeadEntity);
                }

                if (id.contains("_2")) {
                    if (cardImage == null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // Same fallback as for "_1", applied here to cardImage.
                        cardImage = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.default_head, opts);
                    }
                    int width = 0;
                    int height = 0;
                    if (texHeadBean.frame != null) {
                        try {
                            width = Integer.parseInt(texHeadBean.frame.w);
                            height = Integer.parseInt(texHeadBean.frame.h);
                        } catch (NumberFormatException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if (width <= 0) {
                        width = 100;
                    }
                    if (height <= 0) {
                        height = 100;
                    }
                    Bitmap scaledImage = BitmapUtils.scaleBitmap(cardImage, width, height);

                    SpineHeadEntity spineHeadEntity = new SpineHeadEntity();
                    spineHeadEntity.boneName = texHeadBean.boneName;
                    spineHeadEntity.spineName = texHeadBean.spineName;
                    spineHeadEntity.bitmap = scaledImage;
                    entityList.add(spineHeadEntity);
                }
            }

        }
        return toEntityList(entityList);
    }
}
