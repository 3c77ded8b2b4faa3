/*
 * Binds a list of UserAudio sounds, one row each, and sends every tap inside a row to a single
 * OnItemClickListener. A sound with status 102 becomes a placeholder row showing only
 * noAudioFound. Any other sound shows its name, an optional description, a video count above zero,
 * a favorite icon that depends on the logged-in user, and a thumbnail or a solid accent color. The
 * list and the selected category can be swapped through setters. Exceptions during binding are
 * recorded to Crashlytics instead of propagating.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.SingleItemSoundLayoutBinding;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SoundItemsAdapter extends RecyclerView.Adapter<SoundItemsAdapter.CustomViewHolder> {
    public Context context;
    public OnItemClickListener listener;
    private List<UserAudio> datalist;
    /**
     * Category given at construction or through the setter; it is stored for callers and not read
     * while binding.
     */
    private UserAudioCategory userAudioCategory;

    public SoundItemsAdapter(Context context, List<UserAudio> datalist, UserAudioCategory selectedUserAudioCategory, OnItemClickListener listener) {
        this.context = context;
        this.datalist = datalist;
        this.listener = listener;
        this.userAudioCategory = selectedUserAudioCategory;
    }

    /**
     * Only replaces the reference and does not notify the adapter, so a caller has to trigger a
     * refresh for the RecyclerView to show the new rows.
     */
    public void setDatalist(List<UserAudio> datalist) {
        this.datalist = datalist;
    }

    public UserAudioCategory getUserAudioCategory() {
        return userAudioCategory;
    }

    public void setUserAudioCategory(UserAudioCategory userAudioCategory) {
        this.userAudioCategory = userAudioCategory;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root is given full width and content height here.
        SingleItemSoundLayoutBinding soundLayoutBinding = SingleItemSoundLayoutBinding
                .inflate(LayoutInflater.from(parent.getContext()));
        soundLayoutBinding.getRoot()
                .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(soundLayoutBinding);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        UserAudio userAudio = datalist.get(position);
        try {

            // The status 102 branch hides mainLayout and binds no click listeners, so that row
            // does nothing when tapped.
            if (userAudio.getStatus() == 102) {
                holder.binding.noAudioFound.setVisibility(View.VISIBLE);
                holder.binding.mainLayout.setVisibility(View.GONE);
            } else {
                holder.binding.noAudioFound.setVisibility(View.GONE);
                holder.binding.mainLayout.setVisibility(View.VISIBLE);
                holder.bind(position, datalist.get(position), listener);
                holder.binding.soundName.setText(userAudio.getName());
                holder.binding.descriptionTxt.setText(userAudio.getDescription());

                // An empty or null description collapses its TextView instead of leaving a blank
                // line.
                if (StringUtils.isEmpty(userAudio.getDescription())) {
                    holder.binding.descriptionTxt.setVisibility(View.GONE);
                } else {
                    holder.binding.descriptionTxt.setVisibility(View.VISIBLE);
                }

                // A positive count shows Utilities.format of the count, a space and the localized
                // videos string; zero or below hides the count.
                if (userAudio.getNoOfVideos() > 0) {
                    holder.binding.count.setVisibility(View.VISIBLE);
                    holder.binding.count.setText(Utilities.format(userAudio.getNoOfVideos()) + " " + context.getString(R.string.videos));
                } else {
                    holder.binding.count.setVisibility(View.GONE);
                }


                // With a signed-in user, a non-empty likedByLoggedInUser value picks the filled
                // heart and anything else picks the outline heart. With no user the button is
                // hidden.
                if (AppInstance.getInstance().getLoggedInUser() != null) {
                    if (StringUtils.isNotEmpty(userAudio.getLikedByLoggedInUser())) {
                        holder.binding.favBtn.setImageDrawable(context.getDrawable(R.drawable.ic_like_fill));
                    } else {
                        holder.binding.favBtn.setImageDrawable(context.getDrawable(R.drawable.ic_heart));
                    }
                } else {
                    holder.binding.favBtn.setVisibility(View.GONE);
                }
                String url = Utilities.getAudioThumbnailUrl(userAudio);

                // A non-empty thumbnail URL is parsed and handed to the image view as a Uri;
                // otherwise the colorAccent color resource fills the image.
                if (StringUtils.isNotEmpty(url)) {
                    Uri imageUri = Uri.parse(url);
                    holder.binding.soundImage.setImageURI(imageUri);
                } else {
                    holder.binding.soundImage.setImageResource(R.color.colorAccent);
                }

            }
        } catch (Exception e) {
            // Any exception in the block is recorded, and the row keeps whatever was bound before
            // the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserAudio uf);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        SingleItemSoundLayoutBinding binding;

        public CustomViewHolder(SingleItemSoundLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }

        /**
         * Nine views forward to the same callback, each through View.post, so the call runs later
         * from the UI message queue after the current click finishes dispatching. Seven pass
         * itemView as the view, while done and favBtn pass the tapped view itself, so the listener
         * can tell those two apart from a general row tap.
         */
        public void bind(final int pos, final UserAudio item, final OnItemClickListener listener) {

            binding.descriptionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });

            binding.soundName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });

            binding.soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });
            binding.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });


            // Play and pause both report itemView, so the view argument alone does not tell them
            // apart.
            binding.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });
            binding.pauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });


            binding.soundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(itemView, pos, item);
                        }
                    });
                }
            });

            binding.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(v, pos, item);
                        }
                    });
                }
            });
            // The favorite tap reports favBtn itself. The icon is not toggled here, so a change to
            // the liked state shows only after the row is bound again.
            binding.favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemClick(v, pos, item);
                        }
                    });
                }
            });
        }
    }
}
