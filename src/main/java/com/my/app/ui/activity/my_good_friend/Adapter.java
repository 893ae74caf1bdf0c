/*
 * Binds a list of MyFriend entries to RecyclerView rows, one row per entry. Each new holder
 * inflates item_my_good_friend and looks up its two views once; binding then fills the avatar and
 * nickname for the row's position. The list is held by reference, so a caller that changes it must
 * notify the adapter itself.
 */
package com.my.app.ui.activity.my_good_friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.MyFriend;

import java.util.List;

import unnamed.ImageLoader;

/**
 * One cell per friend: avatar and nickname.
 */
public class Adapter extends RecyclerView.Adapter {

    public Context context;
    public List<MyFriend> friends;

    /**
     * Keeps the caller's list and not a copy; getItemCount and onBindViewHolder read it live.
     */
    public Adapter(Context context, List<MyFriend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's size parameters apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_good_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyFriend friend = friends.get(position);
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        ImageLoader.loadAvatar(viewHolder.avatarView, friend.headAvatar);
        viewHolder.nicknameText.setText(friend.nickname);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nicknameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so each rebind reuses the views without searching again.
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
        }
    }
}
