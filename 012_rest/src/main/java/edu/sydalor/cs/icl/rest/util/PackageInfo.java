package edu.sydalor.cs.icl.rest.util;

/**
 * A whole package: its header, its version strings and one command array per section.
 */
public class PackageInfo {
	
	/* These static integers define the enumeration of the various possible 
	 * main package sections of a REST package.
	 * 
	 * NOTE: The static strings defined here for the command section names
	 * will be visible in the advanced mode of the installer interface, 
	 * the rest client, and the result monitor.  If any text modifications 
	 * are made in this file, it is recommended to try this program using 
	 * the advanced view option in the installer interface to make sure the 
	 * additional text fits properly in the interface before committing 
	 * changes to rest.util.PackageInfo.java.
	 */
	public static final int PREPARATION = 0;
	/**
	 * These values index CMD_SECTION_NAMES, so the two must keep the same order. For example,
	 * ACTIONS = 5 maps to "Action".
	 */
	public static final int CONFIGURATION = 1;
	public static final int COMPILATION = 2;
	public static final int INSTALLATION = 3;
	public static final int COMPLETION = 4;
	public static final int ACTIONS = 5;
	public static final int UNINSTALLATION = 6;
	
	public static final String[] CMD_SECTION_NAMES = 
		{"Preparation", "Configuration", "Compilation", "Installation", 
		"Completion", "Action", "Uninstallation"};
	
	
	/**
	 * The header starts out non-null, but setHeader can replace it with null.
	 */
	protected PackageHeader header = new PackageHeader();
	protected String version = null;
	protected String restVersion = null;
	
	/**
	 * If set to true, this member need to cause installers/builders to always launch
	 * in advanced mode due to certain advanced package options being present in the
	 * header
	 */
	protected boolean forceAdvanced = false;
	
	/**
	 * The command arrays stay null until set; no getter here substitutes an empty array.
	 */
	protected PackageCommand[] compilation = null;
	protected PackageCommand[] completion = null;
	protected PackageCommand[] configuration = null;
	protected PackageCommand[] installation = null;
	protected PackageCommand[] preparation = null;
	
	/**
	 * This is the section at index UNINSTALLATION = 6.
	 */
	protected PackageCommand[] uninstallation = null;
	
	/**
	 * @param compilation
	 */
	public void setCompilation(PackageCommand[] compilation) {
		this.compilation = compilation;
	}
	/**
	 * @return
	 */
	public PackageCommand[] getCompilation(){
		return compilation;
	}
	
	/**
	 * @param completion
	 */
	public void setCompletion(PackageCommand[] completion) {
		this.completion = completion;
	}
	/**
	 * @return
	 */
	public PackageCommand[] getCompletion(){
		return completion;
	}
	
	/**
	 * @param configuration
	 */
	public void setConfiguration(PackageCommand[] configuration) {
		this.configuration = configuration;
	}
	/**
	 * @return
	 */
	public PackageCommand[] getConfiguration(){
		return configuration;
	}
	
	/**
	 * @param header
	 */
	public void setHeader(PackageHeader header) {
		this.header = header;
	}
	/**
	 * @return
	 */
	public PackageHeader getHeader(){
		return header;
	}
	
	/**
	 * @param installation
	 */
	public void setInstallation(PackageCommand[] installation) {
		this.installation = installation;
	}
	/**
	 * @return
	 */
	public PackageCommand[] getInstallation(){
		return installation;
	}
	
	/**
	 * @param prepare
	 */
	public void setPreparation(PackageCommand[] prepare) {
		this.preparation = prepare;
	}
	/**
	 * @return
	 */
	public PackageCommand[] getPreparation(){
		return preparation;
	}
	
	/**
	 * @param uninstall
	 */
	public void setUninstallation(PackageCommand[] uninstall) {
		this.uninstallation = uninstall;
	}
	/**
	 * @return
	 */
	public PackageCommand[] getUninstallation(){
		return uninstallation;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
	public String getVersion(){
		return version;
	}

	public String getRestVersion() {
		return restVersion;
	}

	public void setRestVersion(String restVersion) {
		this.restVersion = restVersion;
	}
	public boolean isForceAdvanced() {
		return forceAdvanced;
	}
	public void setForceAdvanced(boolean forceAdvanced) {
		this.forceAdvanced = forceAdvanced;
	}
	
}
