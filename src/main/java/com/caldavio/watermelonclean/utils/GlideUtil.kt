/*
 * Loads images into an ImageView with Glide, center-cropped and showing the default placeholder
 * shape until the image arrives; each Glide request is tied to the activity or fragment passed in.
 */
package com.caldavio.watermelonclean.utils

import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.frank.wallet.base.BaseActivity
import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.R

import java.io.File

object GlideUtil {
    fun loadImgInActivity(activity: BaseActivity,url:String,imageView: ImageView){
        Glide.with(activity)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.shape_pic_placeholder_default)
            .into(imageView)
    }
    fun loadImgInFragment(fragment: Fragment,url:String,imageView: ImageView){
         Glide.with(fragment)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.shape_pic_placeholder_default)
            .into(imageView)
    }

    /**
     * Loads a local file path instead of a URL; any exception thrown while building the request is
     * logged with its message, or an empty string when the message is null.
     */
    fun loadImgPathInFragment(fragment: Fragment,path:String,imageView: ImageView){
        try{
            Glide.with(fragment)
                .load(File(path))
                .centerCrop()
                .placeholder(R.drawable.shape_pic_placeholder_default)
                .into(imageView)
        }catch (e:Exception){
            LogUtil.d(e.message?:"")
        }
    }

}
