/*
 * Shows a single settings row for the signed-in Firebase user: the account email and profile
 * photo, or a generic icon and a sign-in prompt when nobody is signed in. All of this happens in
 * the holder constructor and the item count is fixed at 1, so onBindViewHolder has nothing to set.
 * The row reflects the sign-in state at the moment its holder was created. The photo is fetched
 * with Picasso as a 60dp square and then drawn as a circle, and a click on the row is passed to
 * the listener with its position.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters.Settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SettingsUserAdapter extends RecyclerView.Adapter<SettingsUserAdapter.SettingsUserAdapterHolder> {

    public static class SettingsUserAdapterHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public ImageView imageView;

        public SettingsUserAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.recyclerview_settings_text);
            imageView = itemView.findViewById(R.id.recyclerview_settings_img);

            itemView.setBackgroundColor(Constants.listColor);
            // The title is enlarged, and its vertical bias is set to 0.5 so it sits centered
            // between its constraints in the shared recyclerview_settings layout.
            mTextView.setTextSize(18f);
            mTextView.setTextColor(Constants.titleColor);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mTextView.getLayoutParams();
            params.verticalBias = 0.5f;
            mTextView.setLayoutParams(params);

            // Default look, kept until a branch below replaces it.
            imageView.setImageResource(R.drawable.circle_background);
            imageView.setBackgroundResource(R.drawable.ic_account_circle_recyclerview);

            imageView.setVisibility(View.VISIBLE);

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            if (user != null) {
                // Concatenating with an empty string turns a null photo Uri into the text "null",
                // so this branch runs only when the account has a photo URL.
                if (!("" + user.getPhotoUrl()).equals("null")) {
                    // Converts 60dp to pixels for the current screen; for example, a density of
                    // 2.0 gives 120 px. The photo is resized to this square.
                    int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, imageView.getResources().getDisplayMetrics());
                    Picasso.get()
                            .load(user.getPhotoUrl())
                            .error(R.mipmap.ic_user_avatar_default)
                            .resize(size, size)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Picasso has already put the loaded bitmap into the
                                    // ImageView, so it is taken back out as a BitmapDrawable and
                                    // wrapped for circular drawing.
                                    Bitmap src = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(itemView.getResources(), src);
                                    roundedBitmapDrawable.setCircular(true);
                                    // The radius is half the longer side, for example 60 for a 120
                                    // by 120 bitmap, which matches the circle that setCircular
                                    // gives a square image.
                                    roundedBitmapDrawable.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);

                                    imageView.setImageDrawable(roundedBitmapDrawable);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed load falls back to the default avatar, the same
                                    // resource given to error() above.
                                    imageView.setImageResource(R.mipmap.ic_user_avatar_default);
                                }
                            });
                } else {
                    imageView.setImageResource(R.drawable.circle_background);
                    imageView.setBackgroundResource(R.drawable.ic_account_circle_recyclerview);
                }
                // The email is shown whether or not a photo exists.
                mTextView.setText(user.getEmail());
            } else {
                imageView.setImageResource(R.drawable.circle_background);
                imageView.setBackgroundResource(R.drawable.ic_account_circle_recyclerview);
                mTextView.setText(R.string.sign_in_or_sign_up);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // With a single row, a valid position here is always 0.
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public SettingsUserAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_settings, parent, false);

        return new SettingsUserAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(SettingsUserAdapterHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Exactly one row, the user header.
        return 1;
    }

}
