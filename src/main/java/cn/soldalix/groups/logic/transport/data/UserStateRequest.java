/*
 * Builds the body of a user-state update: a wrapper around one body object whose fields are filled
 * through setters and have no getters.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Body of a user update that changes a user's state (leave until a time) or archive extension:
 * posted by UserManager.updateUserState.
 */
public class UserStateRequest {

    /**
     * Named user, although it is accessed as body, so field-based mapping such as Gson's writes it
     * under the key user.
     */
    private UserStateRequestBody user;

    public void setBody(UserStateRequestBody body) {
        this.user = body;
    }

    public UserStateRequestBody getBody() {
        return user;
    }

    /** The user's id, new state, kind of change and its JSON extension. */
    public static class UserStateRequestBody {
        private Long id;
        private UserState userState;
        private String type;
        private String extension;

        /**
         * Takes a primitive long and boxes it into id, which stays null until this is called.
         */
        public void setUserId(long userId) {
            this.id = userId;
        }

        public void setUserState(UserState userState) {
            this.userState = userState;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }
    }
}
