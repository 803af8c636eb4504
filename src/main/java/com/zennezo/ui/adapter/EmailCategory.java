/*
 * Models an email settings category: an id, a name and a list of nodes, each node adapting one
 * settings source to a common id, name, active flag and data accessor. Three node kinds wrap a
 * daily digest group, a newsletter and an email subscription, and a shared loading node stands for
 * rows still being fetched. Reading and writing the active flag goes straight to the wrapped
 * object, except for subscriptions, whose flag lives in a separately attached status object.
 * Category equality and hash cover id, name and the full node list.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.Nullable;

import com.zennezo.content.model.EmailSubscription;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.content.model.UserEmailGroup;
import com.zennezo.content.model.community.Newsletter;

import java.util.List;

public class EmailCategory {
    public final int id;
    public String name;
    public List<Node> items;

    public EmailCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmailCategory category = (EmailCategory) o;
        if (id != category.id) return false;
        if (name != null ? !name.equals(category.name) : category.name != null) return false;
        return items != null ? items.equals(category.items) : category.items == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public int getId() {
        return id;
    }

    public List<Node> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(List<Node> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static abstract class Node {
        public abstract String getId();

        public abstract String getName();

        /**
         * Returns Boolean so a node can report no state at all (null), which toggle treats as
         * nothing to flip.
         */
        public abstract Boolean isActive();

        public abstract void setActive(Boolean active);

        /**
         * Flips the state through setActive: true becomes false and false becomes true, while null
         * leaves the node unchanged.
         */
        public void toggle() {
            Boolean active = isActive();
            if (active != null) {
                setActive(!active);
            }
        }

        public abstract Object getData();

        public static Node getDailyDigest(UserEmailGroup group) {
            return new DailyDigestNode(group);
        }

        public static Node getSubscription(EmailSubscription subscription) {
            return new Subscription(subscription);
        }

        public static Node getNewsletter(Newsletter newsletter) {
            return new NewsletterNode(newsletter);
        }

        /**
         * Always the same instance, so callers can detect loading rows with ==, as
         * EmailPrefAdapter.setItems does.
         */
        public static Node getLoading() {
            return loading;
        }

        public static class DailyDigestNode extends Node {
            public final UserEmailGroup group;

            public DailyDigestNode(UserEmailGroup group) {
                this.group = group;
            }

            @Override
            public Object getData() {
                return group;
            }

            @Override
            public String getId() {
                return group.getId();
            }

            @Override
            public String getName() {
                return group.getName();
            }

            @Override
            public Boolean isActive() {
                return group.isActive();
            }

            @Override
            public void setActive(Boolean active) {
                group.setActive(active);
            }
        }

        public static class NewsletterNode extends Node {
            public final Newsletter newsletter;

            public NewsletterNode(Newsletter newsletter) {
                this.newsletter = newsletter;
            }

            @Override
            public Object getData() {
                return newsletter;
            }

            @Override
            public String getId() {
                // The newsletter's group guid serves as the node id.
                return newsletter.getGroupGuid();
            }

            @Override
            public String getName() {
                return newsletter.getTitle();
            }

            @Override
            public Boolean isActive() {
                return newsletter.isSubscribed();
            }

            @Override
            public void setActive(Boolean active) {
                newsletter.setSubscribed(active);
            }
        }

        public static class Subscription extends Node {
            public final EmailSubscription subscription;
            /**
             * Status lookup keyed by subscription id, attached through setStatus; while it is null
             * the node reports no state and ignores writes.
             */
            @Nullable
            public EmailSubscriptionStatus status;

            public Subscription(EmailSubscription subscription) {
                this.subscription = subscription;
            }

            @Override
            public void setActive(Boolean active) {
                // Without a status object the new value is dropped.
                if (status != null) {
                    status.putStatus(getId(), active);
                }
            }

            @Override
            public Object getData() {
                return subscription;
            }

            @Override
            public String getId() {
                return subscription.getId();
            }

            @Override
            public String getName() {
                return subscription.getName();
            }

            @Override
            public Boolean isActive() {
                // Looks up this node's id in the status object, passing false as the second
                // argument; returns null when no status object is attached.
                return status == null ? null : status.getStatus(getId(), false);
            }

            public void setStatus(@Nullable EmailSubscriptionStatus status) {
                this.status = status;
            }
        }

        /**
         * Placeholder node with no data and no state whose setActive ignores its argument, so one
         * instance can be shared by every category.
         */
        public static final Node loading = new Node() {
            @Override
            public String getId() {
                return "";
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public Boolean isActive() {
                return null;
            }

            @Override
            public void setActive(Boolean active) {
            }

            @Override
            public Object getData() {
                return null;
            }
        };
    }
}
