package unnamed;

public final class CodeRequestHandler extends AbstractReplyHandler {
	
	private static final CodeRequestHandler INSTANCE = new CodeRequestHandler(new DefaultFactory());
	
	public static CodeRequestHandler getInstance() {
		return INSTANCE;
	}

    private CodeRequestHandler(ServiceConfig parms) {
		super(parms);
	}

	@Override
	protected final String getTagName() {
		return "CRQFLTWD";
	}

}
