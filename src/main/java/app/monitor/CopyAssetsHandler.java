/*
 * Copies the asset named by group to the path given by argument.toString() and answers with the
 * Boolean result; any throw, such as a null argument, gives false.
 */
package app.monitor;

public final class CopyAssetsHandler extends OpDispatcher.OpHandler {
    @Override
    public final Object handleOp(String group, Object argument) {
        boolean success = false;
        try {
            success = AssetUtils.copyAssets(ContextHolder.getInstance().context, group, argument.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return success;
    }
}
