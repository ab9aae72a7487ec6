package com.torsavia.videotomp3.ringtone.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.CategoryNavigator;
import unnamed.RingtoneRepository;
import unnamed.UrlHelper;

/**
 * Every category of the catalogue, music and notification sounds; a tap opens the category.
 */
public class CategoryListActivity extends BaseActivity {
    private final List<CategoryInfo> categories = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Toolbar toolbar = findViewById(R.id.category_list_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.category_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d0, parent, false);
                view.findViewById(R.id.a23).setVisibility(View.GONE);
                view.findViewById(R.id.n0).setVisibility(View.GONE);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                CategoryInfo category = categories.get(position);
                ((TextView) holder.itemView.findViewById(R.id.a0c)).setText(category.displayName);
                ((TextView) holder.itemView.findViewById(R.id.a1u)).setText(getString(R.string.lr, String.valueOf(category.count)));
                Glide.with(CategoryListActivity.this)
                        .load(UrlHelper.buildUrl("/website/RingtoneMaker/" + category.serverIconName))
                        .placeholder(R.drawable.h7)
                        .into((ImageView) holder.itemView.findViewById(R.id.ke));
                holder.itemView.setOnClickListener(v -> CategoryNavigator.open(CategoryListActivity.this, category));
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        };
        list.setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataLoaded(RingtoneRepository.DataLoadedEvent event) {
        loadCategories();
    }

    private void loadCategories() {
        categories.clear();
        categories.addAll(RingtoneRepository.getInstance().getCategories());
        adapter.notifyDataSetChanged();
    }
}
