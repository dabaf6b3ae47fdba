/*
 * Resolves a user's level through checkPermission when none is given; level 15 submits a login-URL
 * request to an executor, and any other level goes straight to configProvider.handleResponse.
 */
package unnamed;

public final class ResponseDispatcher extends PermissionChecker {

	public final void dispatch(UserState levelObject, final String name, final String loginName, final AbstractSession context, final ResponseParser configProvider) {

        if (levelObject == null){
            levelObject = this.checkPermission(name, loginName, context);
        }
        // 检查是否发送“登录请求”
        if (levelObject.getLevel() == 15){
            ExecutorHolder.submit(this.getServer().getEncoding(), this.getServer().buildLoginUrl(name, loginName), configProvider, levelObject);
        }else{
        	configProvider.handleResponse(levelObject);
        }
	}
}
