/*
 * Shows the about card of a group in a RecyclerView: each dataGroups item fills one
 * item_about_group row, with panels shown or hidden by its admin, moderator, privacy and
 * membership flags, and its names, date, match caption and member images filled in.
 * onCreateViewHolder inflates the row and stores it in mViewGroup, which the MyHolder constructor
 * reads at once, so the two must run in that order. onBindViewHolder then reads the item, sets
 * visibility, formats timestamp_about through getDateCurrentTimeZone and loads each image through
 * load_img_from_url_user.
 */
package br.com.elmevan.yzzii.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.extras.GetMatch;
import br.com.elmevan.yzzii.utils.ImageHandler;

import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class att_group_about extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list so getItemCount works before any data is set; the constructor
     * replaces it with the caller's list by reference, without copying it.
     */
    List<dataGroups> data= Collections.emptyList();
    dataGroups current;
    private Context context;
    private Context context2;
    int currentPos=0;
    private LayoutInflater inflater;
    private View mViewGroup;
    /**
     * Set on every bind from the bound item's im_adm and im_moderator, so they hold the flags of
     * the most recently bound item.
     */
    public int userType1;
    public int userType2;
    private Integer url;
    // create constructor to initialize context and data
    public att_group_about(Context context, List<dataGroups> data){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.data=data;
        Log.i("att_group_about", "yes");
    }

    // Inflate the layout when viewholder created
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_group, parent, false);
        // MyHolder's constructor finds most of its views through mViewGroup, so this must be
        // assigned before the holder is created.
        mViewGroup = v;
        MyHolder holder=new MyHolder(v);
        return holder;

    }

    /**
     * Caches the views of one item_about_group row so binding needs no repeated lookups.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        CardView members_pn;
        CardView moderator_pn;
        CardView add_user_adm;
        TextView adm_name1;
        ImageView adm_img1;
        TextView moderator_name1;
        ImageView moderator_img1;
        ImageView user1_img1;
        ImageView user2_img1;
        ImageView user3_img1;
        ImageView user4_img1;
        ImageView img_banner2_oowiiwi;
        TextView privacy_title;
        TextView privacy_text;
        CardView banner_inside;
        CardView banner_outside;
        TextView timestamp_post;
        ImageView match_img;
        TextView match_text;
        TextView text_match92992r;
        CardView banner_outside2;

        // create constructor to get widget reference
        public MyHolder(View itemView) {
            super(itemView);
            members_pn = (CardView) itemView.findViewById(R.id.pn_01029iwiwkjwhj8882);
            // From here on, views are looked up in mViewGroup, the row onCreateViewHolder has just
            // inflated, which is the same view as itemView only when the holder is built there.
            moderator_pn = (CardView) mViewGroup.findViewById(R.id.mo_iuuejhd82882banner);
            add_user_adm = (CardView) mViewGroup.findViewById(R.id.banner_add_user_group);
            adm_name1 = (TextView) mViewGroup.findViewById(R.id.text_name_user);
            adm_img1 = (ImageView) mViewGroup.findViewById(R.id.adm_img);
            moderator_name1 = (TextView) mViewGroup.findViewById(R.id.moderator_name);
            moderator_img1 = (ImageView) mViewGroup.findViewById(R.id.moderator_img);
            user1_img1 = (ImageView) mViewGroup.findViewById(R.id.user_im1);
            user2_img1 = (ImageView) mViewGroup.findViewById(R.id.user_im2);
            user3_img1 = (ImageView) mViewGroup.findViewById(R.id.user_im3);
            user4_img1 = (ImageView) mViewGroup.findViewById(R.id.user_im4);
            img_banner2_oowiiwi = (ImageView) mViewGroup.findViewById(R.id.img_banner2_oowiiwi);
            privacy_title = (TextView) mViewGroup.findViewById(R.id.text_0029928837llk);
            privacy_text = (TextView) mViewGroup.findViewById(R.id.text_0029928837llkv);
            banner_inside= (CardView) mViewGroup.findViewById(R.id.banner_in_side_group);
            banner_outside= (CardView) mViewGroup.findViewById(R.id.banner_out_side_group);
            timestamp_post = (TextView) mViewGroup.findViewById(R.id.timestamp_post);
            match_img = (ImageView) mViewGroup.findViewById(R.id.img_match_ooiiwi02992);
            match_text = (TextView) mViewGroup.findViewById(R.id.text_match92992);
            text_match92992r = (TextView) mViewGroup.findViewById(R.id.text_match92992r);
            // Uses the same id as moderator_pn, so both fields refer to one view, and the
            // visibility set last in onBindViewHolder wins.
            banner_outside2 = (CardView) mViewGroup.findViewById(R.id.mo_iuuejhd82882banner);
        }

    }
    // Bind data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("onBindViewHolder", "yes");
        MyHolder myHolder= (MyHolder) holder;
        dataGroups current=data.get(position);

        String adm_name = current.adm_name;
        String adm_img = current.adm_img;
        String moderator_name = current.moderator_name;
        String moderator_img = current.moderator_img;
        String user1_img = current.user1_img;
        String user2_img = current.user2_img;
        String user3_img = current.user3_img;
        String user4_img = current.user4_img;
        Integer group_inside = current.group_inside;
        Integer group_public = current.group_public;
        Integer group_macth = current.group_macth;
        Integer im_adm = current.im_adm;
        Integer im_moderator = current.im_moderator;
        userType1 = im_adm;
        userType2 = im_moderator;

        // The member panel is hidden only when the first three member images are all empty, and
        // user4_img is not checked. Each string must be non-null, because equals is called on it.
        if (user1_img.equals("") && user2_img.equals("") && user3_img.equals("")) {
            myHolder.members_pn.setVisibility(View.GONE);
        } else {
            myHolder.members_pn.setVisibility(View.VISIBLE);
        }

        if (moderator_img.equals("") && moderator_name.equals("")) {
            myHolder.moderator_pn.setVisibility(View.GONE);
        } else {
            myHolder.moderator_pn.setVisibility(View.VISIBLE);
        }

        // Admins (userType1 is 1) and moderators (im_moderator is 1) see the add-user card; any
        // other value hides it.
        if (userType1 == 1) {
            myHolder.add_user_adm.setVisibility(View.VISIBLE);
        } else if (im_moderator == 1) {
            myHolder.add_user_adm.setVisibility(View.VISIBLE);
        } else {
            myHolder.add_user_adm.setVisibility(View.GONE);
        }

        String match_label = context.getString(R.string.about_text_009);
        // GetMatch.getDescription must return a numeric string, which parseInt turns into a string
        // resource id, and a non-numeric value throws NumberFormatException. The getPosition
        // result with "white" becomes the icon background resource.
        String match_code = String.valueOf(group_macth);
        String description_id = GetMatch.getDescription(match_code);
        Integer description_res = Integer.parseInt(description_id);
        Integer match_drawable = GetMatch.getPosition(match_code, "white");
        myHolder.match_img.setBackgroundResource(match_drawable);
        // The caption is the label, a space, the description text and a period.
        String match_caption = match_label + " " + context.getString(description_res)+".";
        myHolder.match_text.setText(match_caption);

        // Inside a group, only the outside banner can show, and only to non-admins. Otherwise the
        // outside banner is hidden, the inside banner shows only for a private group (group_public
        // 0) to a non-admin, and group_public picks the privacy title and text.
        if (group_inside == 1) {
            myHolder.banner_inside.setVisibility(View.GONE);
            if(userType1 == 0){
                myHolder.banner_outside.setVisibility(View.VISIBLE);
            } else {
                myHolder.banner_outside.setVisibility(View.GONE);
            }
        } else {

            if (group_public == 0 && userType1 == 0) {
                myHolder.banner_inside.setVisibility(View.VISIBLE);
            } else {
                myHolder.banner_inside.setVisibility(View.GONE);
            }

            if (group_public == 0) {

                myHolder.privacy_title.setText(R.string.about_text_005);
                myHolder.privacy_text.setText(R.string.about_text_007);

            } else {
                myHolder.privacy_title.setText(R.string.about_text_006);
                myHolder.privacy_text.setText(R.string.about_text_008);
            }

            myHolder.banner_outside.setVisibility(View.GONE);
        }

        // This overrides the earlier moderator check on the same view: a moderator name shows it,
        // and a non-admin with no moderator name hides it. For an admin with no moderator name,
        // the earlier result stays.
        if(!moderator_name.equals("")){
            myHolder.banner_outside2.setVisibility(View.VISIBLE);
        }else if(userType1 == 0){
            myHolder.banner_outside2.setVisibility(View.GONE);
        }

        //Set Time
        String timestamp = current.timestamp_about;
        // timestamp_about must hold whole seconds as a string. parseLong runs outside the method's
        // try, so a null or non-numeric value throws here instead of giving an empty date.
        myHolder.timestamp_post.setText(getDateCurrentTimeZone(Long.parseLong(timestamp)));

        //Set Name
        myHolder.adm_name1.setText(adm_name);
        myHolder.moderator_name1.setText(moderator_name);

        // Empty or single-space image strings are skipped, so those ImageViews keep whatever a
        // recycled row showed before.
        load_img_from_url_user(adm_img, myHolder.adm_img1);
        load_img_from_url_user(moderator_img, myHolder.moderator_img1);
        load_img_from_url_user(user1_img, myHolder.user1_img1);
        load_img_from_url_user(user2_img, myHolder.user2_img1);
        load_img_from_url_user(user3_img, myHolder.user3_img1);
        load_img_from_url_user(user4_img, myHolder.user4_img1);

    }

    /**
     * Multiplies by 1000 because the value is in seconds and Calendar takes milliseconds, so 86400
     * becomes 86400000. Any exception while formatting returns an empty string.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000L);
            // The formatter shows the day in the device's time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            return sdf.format(calendar.getTime());
        }catch (Exception e) {
        }
        return "";
    }

    // return total item from List
    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (null != data ? data.size() : 0);
    }

    //Load images
    public void load_img_from_url_user(String url, ImageView imageView){

        // The url must be non-null, because equals is called on it.
        if(!url.equals("") && !url.equals(" ")) {

            // fit() sizes the image to the view's measured bounds and centerCrop() fills them,
            // cropping the overflow. Both callback methods are empty, so success and failure
            // change nothing further.
            ImageHandler.getSharedInstance(context).load(url).fit().centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }

    }
}
