/*
 * Shows a contact list in a RecyclerView under a single header row. The header's buttons, texts
 * and empty or permission messages are driven by flags that the setters store. setContacts is the
 * only setter that calls notifyDataSetChanged, so changes made through setHeader and the other
 * setters appear on the next rebind. Every click, from a header button or a contact row, reaches
 * the one onClick, which tells them apart by view id or tag and forwards them to the
 * ContactActionListener. In checkbox mode a tap on a row's check icon records that contact as the
 * single pick and rebinds every row, so only that row's icon shows level 1.
 */
package com.torsavia.videotomp3.ringtone.manage;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.bean.ContactBean;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.List;

/**
 * Adapter whose position 0 is always the header row (HeaderViewHolder), followed by one row per
 * contact. This means contact index = adapter position - 1.
 */
public final class ContactAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Contact items, cast to ContactBean when bound. The list may be null until setContacts is
     * called, and getItemCount treats null like an empty list.
     */
    private List contacts;
    private Context context;
    /**
     * Keys are contact indices (adapter position minus one). Only the presence of a key is read,
     * in applyBackground; the stored values are never read.
     */
    private SparseArray selectedPositions;
    /**
     * Fixed at construction: it picks the row layout in onCreateViewHolder and turns on the check
     * icon and single selection.
     */
    private boolean showCheckbox;
    /**
     * The one contact whose check icon gets level 1. bindContact matches it by reference.
     */
    private ContactBean selectedContact;
    private boolean showDelete;
    private boolean showSelectAll;
    private boolean showImport;
    private ContactActionListener listener;
    private LayoutInflater inflater;
    private boolean showMore = false;
    /**
     * While false, the header shows the permission prompt instead of the empty view.
     */
    private boolean permissionGranted = false;
    /**
     * When true, hides the create, close, refresh and more header buttons.
     */
    private boolean hideActions = false;
    private String title;
    private String subtitle;
    private String detail;

    public ContactAdapter(Context context, boolean showCheckbox) {
        this.context = context;
        this.showCheckbox = showCheckbox;
        inflater = LayoutInflater.from(this.context);
    }

    public ContactBean getSelectedContact() {
        return selectedContact;
    }

    public boolean isCheckable() {
        return this.showCheckbox;
    }

    public void setPermissionGranted(boolean granted) {
        this.permissionGranted = granted;
    }

    public void setHideActions(boolean hide) {
        this.hideActions = hide;
    }

    public void setSelectedPositions(SparseArray sparseArray) {
        this.selectedPositions = sparseArray;
    }

    /**
     * Replaces the list and rebinds every row, the header included.
     */
    public void setContacts(List list) {
        this.contacts = list;
        notifyDataSetChanged();
    }

    public void setListener(ContactActionListener contactActionListener) {
        this.listener = contactActionListener;
    }

    /**
     * Only stores the header texts and visibility flags. Nothing is redrawn until a notify call,
     * such as the one in setContacts.
     */
    public void setHeader(String title, String subtitle, String detail, boolean showSelectAll, boolean showDelete, boolean showImport, boolean showMore) {
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.showSelectAll = showSelectAll;
        this.showDelete = showDelete;
        this.showImport = showImport;
        this.showMore = showMore;
    }

    @Override
    public int getItemCount() {
        // The header row is counted even when the list is null or empty, so the count never drops
        // below 1. For 3 contacts the count is 4.
        return (this.contacts != null && this.contacts.size() > 0) ? (this.contacts.size() + 1) : 1;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 1 is the header at position 0 and type 2 is every contact row. onCreateViewHolder
        // relies on these exact values.
        return i == 0 ? 1 : 2;
    }

    @Override
    public void onClick(View view) {
        // Header ids map to listener calls. Select-all, delete and import send tabs 0, 1 and 2;
        // close, refresh and more send filters 0, 1 and 2. The ids are those looked up in
        // HeaderViewHolder's constructor.
        if (view.getId() == R.id.li) {
            if (this.listener != null) {
                this.listener.onTabSelected(0);
            }
        } else if (view.getId() == R.id.lk) {
            if (this.listener != null) {
                this.listener.onTabSelected(1);
            }
        } else if (view.getId() == R.id.lj) {
            if (this.listener != null) {
                this.listener.onTabSelected(2);
            }
        } else if (view.getId() == R.id.of) {
            if (this.listener != null) {
                this.listener.onFilterSelected(0);
            }
        } else if (view.getId() == R.id.n8) {
            if (this.listener != null) {
                this.listener.onFilterSelected(1);
            }
        } else if (view.getId() == R.id.o1) {
            if (this.listener != null) {
                this.listener.onFilterSelected(2);
            }
        } else if (view.getId() == R.id.ne) {
            // The create button bypasses the listener and opens MainActivity directly on tab 2.
            MainActivity.startWithTabAndSource(this.context, 2, "Manage");
        } else if (view.getId() == R.id.a0k) {
            if (this.listener != null) {
                this.listener.onEmptyAction();
            }
        } else if (view.getId() == R.id.ls) {
            // Acts only in checkbox mode and only when the check icon carries its ContactBean tag.
            // The listener is told before selectedContact changes, so getSelectedContact() called
            // inside onContactSelected still returns the earlier pick. notifyDataSetChanged then
            // redraws every check icon.
            if (isCheckable() && this.listener != null && (view.getTag() instanceof ContactBean)) {
                this.listener.onContactSelected();
                this.selectedContact = (ContactBean) view.getTag();
                notifyDataSetChanged();
            }
        } else if (this.listener != null && (view.getTag() instanceof ContactBean)) {
            this.listener.onContactClick((ContactBean) view.getTag());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Positions after the header are shifted down by one to index into contacts.
        if (i == 0) {
            bindHeader((HeaderViewHolder) viewHolder, i);
        } else {
            bindContact((ContactViewHolder) viewHolder, i - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.dd, parent, false);
            return new HeaderViewHolder(view);
        }
        // showCheckbox chooses between the two row layouts. ContactViewHolder looks up the same
        // ids in either one.
        View view = this.inflater.inflate(this.showCheckbox ? R.layout.de : R.layout.dc, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Every visibility is set on each bind, because a recycled header holder keeps whatever state
     * its previous bind left.
     */
    private void bindHeader(HeaderViewHolder headerViewHolder, int i) {
        HeaderViewHolder.createOf(headerViewHolder).setOnClickListener(this);
        HeaderViewHolder.createOf(headerViewHolder).setVisibility(this.hideActions ? View.GONE : View.VISIBLE);
        HeaderViewHolder.closeOf(headerViewHolder).setVisibility(this.hideActions ? View.GONE : View.VISIBLE);
        HeaderViewHolder.titleOf(headerViewHolder).setText(this.title);
        HeaderViewHolder.selectAllOf(headerViewHolder).setVisibility(this.showSelectAll ? View.VISIBLE : View.GONE);
        HeaderViewHolder.closeOf(headerViewHolder).setOnClickListener(this);
        HeaderViewHolder.selectAllOf(headerViewHolder).setOnClickListener(this);
        HeaderViewHolder.refreshOf(headerViewHolder).setVisibility(this.hideActions ? View.GONE : View.VISIBLE);
        HeaderViewHolder.messageOf(headerViewHolder).setText(this.subtitle);
        HeaderViewHolder.deleteOf(headerViewHolder).setVisibility(this.showDelete ? View.VISIBLE : View.GONE);
        HeaderViewHolder.refreshOf(headerViewHolder).setOnClickListener(this);
        HeaderViewHolder.deleteOf(headerViewHolder).setOnClickListener(this);
        HeaderViewHolder.moreOf(headerViewHolder).setVisibility(this.hideActions ? View.GONE : View.VISIBLE);
        HeaderViewHolder.detailOf(headerViewHolder).setText(this.detail);
        HeaderViewHolder.importOf(headerViewHolder).setVisibility(this.showImport ? View.VISIBLE : View.GONE);
        HeaderViewHolder.moreOf(headerViewHolder).setOnClickListener(this);
        HeaderViewHolder.importOf(headerViewHolder).setOnClickListener(this);
        // The three message views are reset to hidden first. The checks below then show only the
        // ones each case needs.
        HeaderViewHolder.emptyViewOf(headerViewHolder).setVisibility(View.GONE);
        HeaderViewHolder.emptyLabelOf(headerViewHolder).setVisibility(View.GONE);
        HeaderViewHolder.footnoteOf(headerViewHolder).setVisibility(View.GONE);
        // Without the permission, the label and footnote are shown in place of the empty view.
        if (!this.permissionGranted) {
            HeaderViewHolder.emptyLabelOf(headerViewHolder).setVisibility(View.VISIBLE);
            HeaderViewHolder.footnoteOf(headerViewHolder).setVisibility(View.VISIBLE);
            HeaderViewHolder.emptyLabelOf(headerViewHolder).setOnClickListener(this);
            // When the preference holds that key and the system reports that no rationale should
            // be shown, the label uses the open-settings text and the footnote joins two strings
            // with a blank line. The early return skips the default texts below. The key check
            // runs first, so the Activity cast in the rationale check happens only when the key is
            // present.
            if (PreferenceManager.getDefaultSharedPreferences(this.context).contains("firstRequestReadContactsPermission") && !shouldShowPermissionRationale("android.permission.READ_CONTACTS")) {
                HeaderViewHolder.emptyLabelOf(headerViewHolder).setText(R.string.contacts_open_settings);
                HeaderViewHolder.footnoteOf(headerViewHolder).setText(String.format("%s\n\n%s", this.context.getString(R.string.iq), this.context.getString(R.string.ir)));
                return;
            }
            // In every other case without the permission, the label and footnote get these default
            // texts.
            HeaderViewHolder.emptyLabelOf(headerViewHolder).setText(R.string.k1);
            HeaderViewHolder.footnoteOf(headerViewHolder).setText(R.string.iq);
        } else if (this.contacts != null && this.contacts.isEmpty()) {
            HeaderViewHolder.emptyViewOf(headerViewHolder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * position is already the contact index, not the adapter position.
     */
    private void bindContact(ContactViewHolder holder, int position) {
        ContactBean contactBean = (ContactBean) this.contacts.get(position);
        // The tag lets onClick recognise a row click and recover its contact.
        holder.itemView.setTag(contactBean);
        holder.itemView.setOnClickListener(this);
        applyBackground(holder, position);
        if (showCheckbox) {
            ContactViewHolder.checkOf(holder).setOnClickListener(this);
            ContactViewHolder.checkOf(holder).setVisibility(View.VISIBLE);
            ContactViewHolder.checkOf(holder).setTag(contactBean);
            // The comparison is by reference, so an equal but distinct ContactBean instance stays
            // at level 0. Only the selected contact's icon drawable gets level 1.
            if (this.selectedContact == null || this.selectedContact != contactBean) {
                ContactViewHolder.checkOf(holder).getDrawable().setLevel(0);
            } else {
                ContactViewHolder.checkOf(holder).getDrawable().setLevel(1);
            }
        }
        // Glide shows the placeholder while the avatar loads, then center-crops the result into
        // the photo view.
        Glide.with(this.context)
                .load(contactBean.getAvatar())
                .placeholder(R.drawable.hq)
                .centerCrop()
                .into(ContactViewHolder.photoOf(holder));
        ContactViewHolder.nameOf(holder).setText(contactBean.getName());
        ContactViewHolder.detailOf(holder).setText(contactBean.getDescription());
    }

    /**
     * Starts from the plain color on every bind so recycled rows lose old highlights. It then
     * picks a drawable from whether this index and the next index are keys. With keys {2, 3}:
     * index 1 (only the next is selected) gets c3, index 2 (both) gets d6, index 3 (only itself)
     * gets ek, and index 4 keeps the color.
     */
    private void applyBackground(ContactViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.e0));
        if (this.selectedPositions != null && this.selectedPositions.size() >= 0) {
            if (this.selectedPositions.indexOfKey(position) >= 0) {
                holder.itemView.setBackgroundResource(R.drawable.ek);
                if (this.selectedPositions.indexOfKey(position + 1) >= 0) {
                    holder.itemView.setBackgroundResource(R.drawable.d6);
                }
            } else if (this.selectedPositions.indexOfKey(position + 1) >= 0) {
                holder.itemView.setBackgroundResource(R.drawable.c3);
            }
        }
    }

    /**
     * Requires context to be an Activity; any other Context makes this cast throw
     * ClassCastException.
     */
    private boolean shouldShowPermissionRationale(String permission) {
        return ((Activity) this.context).shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Receives the header button and row events that onClick dispatches.
     */
    public interface ContactActionListener {
        void onTabSelected(int tab);

        void onEmptyAction();

        void onContactSelected();

        void onContactClick(ContactBean contactBean);

        void onFilterSelected(int filter);
    }

    /**
     * Holds the header row's views, looked up once per inflation. The static accessors hand them
     * to bindHeader.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View createButton;
        private final TextView messageView;
        private final TextView emptyLabel;
        private final TextView footnoteView;
        private final TextView detailView;
        private final View emptyView;
        private final View importButton;
        private final View deleteButton;
        private final View refreshButton;
        private final View selectAllButton;
        private final TextView titleView;
        private final View moreButton;
        private final View closeButton;

        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.a1c);
            closeButton = view.findViewById(R.id.of);
            selectAllButton = view.findViewById(R.id.li);
            messageView = view.findViewById(R.id.yv);
            refreshButton = view.findViewById(R.id.n8);
            deleteButton = view.findViewById(R.id.lk);
            detailView = view.findViewById(R.id.a0g);
            moreButton = view.findViewById(R.id.o1);
            importButton = view.findViewById(R.id.lj);
            footnoteView = view.findViewById(R.id.a0r);
            emptyLabel = view.findViewById(R.id.a0k);
            createButton = view.findViewById(R.id.ne);
            emptyView = view.findViewById(R.id.zv);
        }

        static TextView messageOf(HeaderViewHolder viewHolder) {
            return viewHolder.messageView;
        }

        static TextView emptyLabelOf(HeaderViewHolder viewHolder) {
            return viewHolder.emptyLabel;
        }

        static View emptyViewOf(HeaderViewHolder viewHolder) {
            return viewHolder.emptyView;
        }

        static View refreshOf(HeaderViewHolder viewHolder) {
            return viewHolder.refreshButton;
        }

        static View createOf(HeaderViewHolder viewHolder) {
            return viewHolder.createButton;
        }

        static View moreOf(HeaderViewHolder viewHolder) {
            return viewHolder.moreButton;
        }

        static View closeOf(HeaderViewHolder viewHolder) {
            return viewHolder.closeButton;
        }

        static TextView detailOf(HeaderViewHolder viewHolder) {
            return viewHolder.detailView;
        }

        static TextView footnoteOf(HeaderViewHolder viewHolder) {
            return viewHolder.footnoteView;
        }

        static View deleteOf(HeaderViewHolder viewHolder) {
            return viewHolder.deleteButton;
        }

        static View importOf(HeaderViewHolder viewHolder) {
            return viewHolder.importButton;
        }

        static View selectAllOf(HeaderViewHolder viewHolder) {
            return viewHolder.selectAllButton;
        }

        static TextView titleOf(HeaderViewHolder viewHolder) {
            return viewHolder.titleView;
        }
    }

    /**
     * Views for one contact row. checkView carries the id that onClick treats as the selection
     * icon.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoView;
        private final TextView nameView;
        private final TextView detailView;
        private final ImageView checkView;

        ContactViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.l9);
            nameView = view.findViewById(R.id.zr);
            detailView = view.findViewById(R.id.a1b);
            checkView = view.findViewById(R.id.ls);
        }

        static TextView nameOf(ContactViewHolder contactViewHolder) {
            return contactViewHolder.nameView;
        }

        static ImageView photoOf(ContactViewHolder contactViewHolder) {
            return contactViewHolder.photoView;
        }

        static TextView detailOf(ContactViewHolder contactViewHolder) {
            return contactViewHolder.detailView;
        }

        static ImageView checkOf(ContactViewHolder contactViewHolder) {
            return contactViewHolder.checkView;
        }
    }
}
