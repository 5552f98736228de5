/*
 * Immutable holder of a user's gender, built through the fluent Builder; build() copies the gender
 * as it stands, 0 if setGender was never called.
 */
package zuga.com.bainu.ad.sdk.bean;

public class User {
    public final int gender;

    public User(Builder builder) {
        gender = builder.gender;
    }

    public int getGender() {
        return gender;
    }

    public static final class Builder {
        public int gender;

        public Builder() {
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public User build() {
            return new User(this);
        }
    }

}
