/*
 * Provides a Swing console that keeps a list of test manager servers (TASs) in an editable table
 * and runs one chosen administrative action on every server marked in column 0. The constructor
 * builds the layout, then loads the server list from the working directory through ActionType and
 * passes it to setTases. setTases fills the model's parallel lists: servers holds the rows and
 * selected holds each row's action mark, both indexed by model row. Edits, row moves, filters and
 * selection changes go through actionPerformed, tableChanged and valueChanged, which keep buttons,
 * marks and the monitor tab consistent. execute checks passwords and action files, builds one
 * ExecutionResult per marked server and hands them to the ResultsPanel and a new ActionExecutor.
 */
package com.jalririx.ls.tot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import com.minobex.sp.dialogs.Dialogs;
import com.minobex.sp.product.ui.field.KeyReleaseTextField;
import com.minobex.sp.util.Icons;
import com.minobex.sp.util.IpAddresses;
import com.minobex.sp.util.RegexTextField;
import com.minobex.sp.util.TableUtils;
import com.minobex.sp.util.UiDefaults;
import com.minobex.sp.util.ValidationMessages;

public class TasOfTasPanel extends JPanel implements ActionListener, ListSelectionListener, TableModelListener
{   
    /**
     * Items for the action combo box. changeAction and execute compare the selected text against
     * these exact literals, so renaming an entry here without changing those comparisons drops its
     * config panel and its options.
     */
    static final String[] ACTIONS   = { "Check Version/Running", "Start", "Stop", "Install License", "Full Upgrade", "Upload Upgrade", "Upgrade Uploaded", "Get Admin Log", "Get License", "Run Script"};
    /**
     * Choices for the maximum thread count. The constructor selects index 4, so the default is 5
     * threads.
     */
    static final Integer[] THREADS  = { 1, 2, 3, 4, 5, 10, 20};
    /**
     * Holds the executor from the most recent execute call, and stays null until the first one.
     * The close check in main reads its queue to warn about work still underway.
     */
    private ActionExecutor excutor = null;
	
    /**
     * Shared ServerStore singleton. The constructor attaches the table model to it, and the sms
     * password is copied into its message field whenever that field or the selection changes.
     */
    final ServerStore         info              = ServerStore.getInstance();
    /**
     * Holds the working directory and loads and saves the server list for it.
     */
    final ActionType          access            = ActionType.instance;
    final ServerTableModel    model             = new ServerTableModel();
    final RegexTextField      ipEditor          = new RegexTextField("[0-9a-fA-F:.]");
    final RegexTextField      portEditor        = new RegexTextField("[0-9]", 5);
    /**
     * Editor for column 2 (port), built on a field that accepts digits only.
     */
    final DefaultCellEditor   portCellEditor    = new TableUtils.SelectAllCellEditor(portEditor);
    /**
     * Accepts letters, digits, dots and hyphens. The editor built from it serves every column
     * above 2 except the two password columns.
     */
    final RegexTextField      textEditor        = new RegexTextField("[a-zA-Z0-9.\\-]");
    final DefaultCellEditor   editor            = new TableUtils.SelectAllCellEditor(textEditor);
    /**
     * Masks typing for columns 5 and 6, the per-server password columns.
     */
    final DefaultCellEditor   pwdEditor         = new TableUtils.SelectAllCellEditor(new JPasswordField());
    final CellRenderer        renderer          = new CellRenderer();
    final ResultsPanel        resultsPanel      = new ResultsPanel();
    final TableRowSorter<ServerTableModel> sorter = new TableRowSorter<ServerTableModel>(model);
    /**
     * Checks the address column with IpAddresses.validateAddress. A null result counts as valid,
     * and any other result counts as invalid.
     */
    final InputVerifier ip_host = new InputVerifier()
    {
        // Shows a dialog that names the rejected text and returns the verify result. When the
        // result is false, Swing keeps focus in the field. stopCellEditing also calls this method,
        // with next set to null.
        @Override
        public final boolean shouldYieldFocus(JComponent input, JComponent next)
        {           
             JTextField tf = (JTextField) input;
             boolean valid = verify(input);    
             if (!valid) 
             {      
                 JOptionPane.showMessageDialog(null, tf.getText() + " is invalid");
             }
             return valid;
        }
        
        @Override
        public final boolean verify(JComponent component)
        {
            JTextField textfield = (JTextField) component;
            String value = textfield.getText();
            if (null == IpAddresses.validateAddress(value))
                return true;
            else
                return false;
        }    
    };
    
    /**
     * Address editor. The verifier is attached to its text field, and stopCellEditing runs the
     * same check, so committing with Enter or by clicking another cell is also validated, not only
     * moving focus. Returning false leaves the editor open on the bad text.
     */
    DefaultCellEditor ipCellEditor = new TableUtils.SelectAllCellEditor(new JTextField())
    {     
    	{
    		((JTextField) super.getComponent()).setInputVerifier(ip_host);
    	}
    	
        @Override
        public final boolean stopCellEditing()
        {
            if (!ip_host.shouldYieldFocus((JTextField) super.getComponent(), null))
            {
                return false;
            }
            return super.stopCellEditing();
        }
        
        @Override
        public final Component getComponent()
        {
            return (JTextField) super.getComponent();
        }
    };
    
    /**
     * The column indices used below and throughout the panel are fixed: 0 is the action mark, 1
     * the address, 2 the port, 3 the name, 4 the group, 5 and 6 the passwords, and 7 the status.
     */
    protected final JTable jTblTas = new JTable( model )
    {
    
        @Override
        public final TableCellRenderer getCellRenderer(int row, int column) 
        {      
            // Column 0 keeps JTable's default renderer for its class, and every other column
            // shares the custom renderer.
            if (column == 0)
            {
                return super.getCellRenderer(row, column);
            }
            return renderer;
        }
        
        @Override
        public final TableCellEditor getCellEditor(int row, int column)
        {
            if (column == 1)
            {
                return ipCellEditor;
            }
            if (column == 2)
            {
                return portCellEditor;
            }
            // Columns 3, 4 and 7 use the plain text editor. Columns 5 and 6 get the masked editor.
            if (column > 2)
            {
                if (column == 5 || column == 6)
                {
                    return pwdEditor;
                }
                return editor;                
            }
            return super.getCellEditor(row, column);
        }
        
        @Override
        public final void setValueAt(Object aValue, int row, int column)
        {
            // Any edit outside column 0 marks the list as changed by enabling Save. Toggling an
            // action mark does not enable it.
            if (column > 0)
            {
                jBtnSave.setEnabled(true);
            }
            super.setValueAt(aValue, row, column);
        }
    };
    
    protected final JSplitPane  splitPane                           = new JSplitPane();   
    protected final JPanel      jPnlTas                             = new JPanel();
    protected final JScrollPane jScrollTas                          = new JScrollPane();
    protected final JToolBar    jPnlNorthTas                        = new JToolBar();
    protected final JPanel      jPnlSouthTas                        = new JPanel();
    protected final JPanel      jPnlNorth                           = new JPanel();
    protected final JPanel      jPnlSouth                           = new JPanel();
    protected final JPanel      jPnlContent                         = new JPanel();
    protected final JTabbedPane jTabbedPaneRight                    = new JTabbedPane();
    protected final TasMonitorPanel jPnlMonitor                     = new TasMonitorPanel( info );
    protected final JPanel      jPnlNorthContent                    = new JPanel();
    protected final JScrollPane jScrollContent                      = new JScrollPane();    
    protected final JPanel      jPnlSouthContent                    = new JPanel();    

    protected final JLabel        jLblAction                = new JLabel(" Action ");
    protected final JComboBox<String> jCboAction              = new JComboBox<>( ACTIONS );
    protected final JButton       jBtnExecute               = new JButton( Icons.runIcon );

    protected final JLabel        jLblDir                   = new JLabel("Local Data Directory");
    /**
     * Working directory display. An empty value paints a red background, and afterwards draws a
     * grey placeholder over the emptied field. The baseline at height minus 5 puts the placeholder
     * text near the bottom edge.
     */
    protected final JTextField    jTxtDir                   = new JTextField()
    {
        @Override
        public final void paint(Graphics g)
        {
            if (getText().length() == 0)
            {
                setBackground(Color.RED.brighter());
            }
            else  
            {
                setBackground(Color.WHITE);
            }
            super.paint(g); 
            if (getText().length() == 0)
            {
                Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("<SET BASE DIRECTORY>", 2, getHeight()-5);
                g.setColor(color);             
            }
        }
    };
    protected final JButton             jBtnChange          = new JButton("...");
    
    protected final JButton             jBtnAdd             = new JButton();
    protected final JButton             jBtnRemove          = new JButton();
    protected final JButton             jBtnUp              = new JButton();
    protected final JButton             jBtnDown            = new JButton();
    protected final JButton             jBtnSave            = new  JButton();
    protected final JCheckBox           jChkAll             = new JCheckBox("All");
    protected final JCheckBox           jChkGroup           = new JCheckBox("Group");
    protected final JCheckBox           jChkFilterSelect    = new JCheckBox("Filter Selected");
    /**
     * The panel is passed in as a listener. actionPerformed treats this field as an event source
     * and reapplies the row filter.
     */
    private final KeyReleaseTextField   jTxtFilter           = new KeyReleaseTextField(this)
    {
        @Override
        public final void paint(Graphics g)
        {
            super.paint(g);
            if (getText().length() == 0)
            {
               Color color = g.getColor();
               g.setColor(Color.LIGHT_GRAY);               
               // Centres the grey hint vertically with integer division. For a height of 24 and a
               // font height of 16, y is 12 + (16 - 5) / 2 = 12 + 5 = 17.
               g.drawString("Filter by Name/IP/Group", 
                             5,
                             (getHeight()/2) + ((g.getFontMetrics().getHeight())-5)/2 ); 
               g.setColor(color);             
            }          
        }
    };

    protected final JLabel          jLblPassword        = new JLabel("cfguser Password");
    /**
     * Starts with label text, but jbInit clears it with setText(""), so the field first shows
     * empty: orange, with the required hint.
     */
    protected final JPasswordField  jTxtPassword        = new JPasswordField("cfguser Password")
    {
        @Override
        public final void paint(Graphics g)
        {            
            // The colour is chosen on every paint, so it follows the content without any listener.
            if (getPassword().length == 0)
            {
                setBackground(Color.ORANGE);
            }
            else
            {
                setBackground(Color.WHITE);
            }
            super.paint(g);       
            if (getPassword().length == 0)
            {
                Color color = g.getColor();
                g.drawString("<required>", 2, getHeight()-5);
                g.setColor(color);             
            }
        }
    };

    protected final JLabel          jLblSmsPassword     = new JLabel("sms Password");
    /**
     * Default sms password, used to query status. Its value is copied into info.message, and the
     * renderer borrows its echo character to mask password cells.
     */
    protected final JPasswordField  jTxtSmsPassword     = new JPasswordField("sms Password")
    {
        @Override
        public final void paint(Graphics g)
        {                 
            if (getPassword().length == 0)
            {
                setBackground( Color.ORANGE );
            }
            else
            {
                setBackground(Color.WHITE);
            }
            super.paint(g);       
            if (getPassword().length == 0)
            {
                g.drawString("<required>", 2, getHeight()-5);
            }
        }
    };
    
    protected final JLabel          jLblMaxThreads = new JLabel("  Max Threads ");
    protected final JComboBox<Integer> jCboMaxThreads = new JComboBox<>( THREADS );
    
    /**
     * Holds the per-action options. changeAction puts at most one of the following panels, or the
     * force-stop checkbox, into jPnlActionConfig at a time.
     */
    protected final JPanel                jPnlActionContent             = new JPanel();
    protected final JPanel                jPnlActionConfig              = new JPanel(new BorderLayout());
    protected final InstallLicensePanel   jPnlInstallLicense            = new InstallLicensePanel(); 
    protected final LicenseUpgradePanel   jPnlUpgradeTas                = new LicenseUpgradePanel(); 
    protected final TasUpgradePanel       jPnlUpgradeUploadedTas        = new TasUpgradePanel();
    protected final UpgradeOnlyPanel      jPnlUploadUpgradeTas          = new UpgradeOnlyPanel();
    protected final ScriptPanel           jPnlRunScript                 = new ScriptPanel();

    /**
     * Read only by execute, and only when the action is Stop. It adds the force option.
     */
    protected final JCheckBox             jChkForceStop                 = new JCheckBox("Force Stop");

    
    // Construct the application
    public TasOfTasPanel()
    {
        try
        {
            // jbInit must run first: setTases sets column widths on the table header and relies on
            // the listeners jbInit registers.
            jbInit();           
            info.tableModel = model;
            
            boolean dirSet = false;
            // A found directory is applied and loaded. If setBaseDir or loadServers throws
            // FileNotFoundException, the failure is logged and dirSet stays false, so the user is
            // prompted below.
            File saved_dir = ActionType.findBaseDir();
            if (saved_dir != null)
            {
                try
                {
                    access.setBaseDir(saved_dir);
                    setTases(access.loadServers());
                    jTxtDir.setText(saved_dir.getAbsolutePath());
                    dirSet = true;
                    Log.log("Working directory set to " + saved_dir);
                }
                catch(FileNotFoundException e)
                {
                    Log.log(e.toString());
                    Log.log("Working directory not found " + saved_dir);
                    e.printStackTrace();
                }
            }
            if (!dirSet)
            {
                // Clearing the text makes the directory field paint red with its placeholder.
                jTxtDir.setText("");                
            }
            if (!dirSet)
            {
                // Deferred to the event queue so the message and chooser appear after construction
                // has finished. doClick then sends the user straight into the directory chooser
                // handled in actionPerformed.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        JOptionPane.showMessageDialog(TasOfTasPanel.this, "You must first set a working directory for your database of TASs");
                        jBtnChange.doClick();
                    }
                });
            }
            
            // Index 4 of THREADS selects 5 threads.
            jCboMaxThreads.setSelectedIndex(4);

            // Sets the initial state of the remove, up and down buttons with no row selected.
            TableUtils.updateButtonStates(jTblTas, null, jBtnRemove, jBtnUp, jBtnDown);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The loaded servers replace the rows in the model. Each server reports to the monitor panel.
     */
    public void setTases(List<Server> tases)
    {
        // Empties both parallel lists before refilling, so a reload replaces the list and does not
        // append to it. Old action marks are dropped.
        model.servers.clear();
        model.selected.clear();
        for (Server server: tases)
        {
            model.addServer(server);   
            // Every loaded server reports to the monitor tab.
            server.listener = jPnlMonitor;
        }
        // Widths are applied again after every load: column 0 is capped at 35 with a preferred 25,
        // and column 4 is capped at 100.
        TableColumnModel tcm = jTblTas.getTableHeader().getColumnModel();
        tcm.getColumn(0).setMaxWidth(35);
        tcm.getColumn(4).setMaxWidth(100);
        tcm.getColumn(0).setPreferredWidth(25);
        tcm.getColumn(1).setPreferredWidth(120);
        tcm.getColumn(4).setPreferredWidth(100);
    }
    
    /**
     * Returns servers in model order, not in the sorted or filtered view order. The loop uses the
     * model's row count, so filtered-out rows are included. Save and saveTases persist this order.
     */
    public List<Server> getTases()
    {
        ArrayList<Server> tases = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++)
        {
            tases.add(model.servers.get(i));
        }
        return(tases);
    }
    
    // Component initialization
    private void jbInit()
    {
        // Layout: a north row holds the directory and both default passwords. The centre split
        // pane holds the server table with its toolbar on the left and the Execute/Monitor tabs on
        // the right.
        this.setLayout(new BorderLayout(0, 0));
        this.add(splitPane, BorderLayout.CENTER);   
       
        this.splitPane.setLeftComponent( this.jPnlTas );
        
        this.jPnlTas.setLayout(new BorderLayout(0, 0));
        this.jPnlTas.add(this.jScrollTas, BorderLayout.CENTER);
        this.jPnlTas.setBorder(UiDefaults.titledBorder("Test Managers (TASs)"));
        
        this.jScrollTas.setViewportView(this.jTblTas);
        this.jPnlNorthTas.setPreferredSize(new Dimension(100, 25));
        this.jPnlTas.add(this.jPnlNorthTas, BorderLayout.NORTH);
        
        this.jPnlNorthTas.setFloatable(false);
        this.jPnlNorthTas.add(Box.createHorizontalStrut(5));
        this.jPnlNorthTas.add(jBtnAdd);
        this.jPnlNorthTas.add(jBtnRemove);
        this.jPnlNorthTas.add(jBtnSave);
        this.jPnlNorthTas.add(Box.createHorizontalStrut(5));
        this.jPnlNorthTas.add(jBtnUp);
        this.jPnlNorthTas.add(jBtnDown);    
        this.jPnlNorthTas.add(Box.createHorizontalStrut(5));
        this.jPnlNorthTas.add(jChkAll);
        this.jPnlNorthTas.add(Box.createHorizontalStrut(2));
        this.jPnlNorthTas.add(jChkGroup);
        this.jPnlNorthTas.add(Box.createHorizontalStrut(5));
        this.jPnlNorthTas.add(jChkFilterSelect);
        this.jPnlNorthTas.add(jTxtFilter, BorderLayout.NORTH);
        jTxtFilter.setToolTipText("Filter TASs by matching Name or IP Address or Group");
        
        jBtnSave.setEnabled(false);
        jBtnSave.setIcon(Icons.saveIcon);
        jBtnAdd.setIcon(Icons.addIcon);
        jBtnRemove.setIcon(Icons.removeIcon);
        jBtnUp.setIcon(Icons.upArrowIcon);
        jBtnDown.setIcon(Icons.downArrowIcon);
        UiDefaults.applyStyle(jBtnSave, jBtnAdd, jBtnRemove, jBtnUp, jBtnDown, jBtnExecute);
        UiDefaults.applyStyle(jChkAll);
        UiDefaults.applyStyle(jChkGroup);
        UiDefaults.applyStyle(jChkFilterSelect);
        
        jBtnSave.setToolTipText(ValidationMessages.message("Save the TAS list, list changes are not persistent without clicking save"));
        jBtnAdd.setToolTipText(ValidationMessages.message("Add a new TAS to the list"));
        jBtnRemove.setToolTipText(ValidationMessages.message("Remove selected TASs from the list"));
        jBtnUp.setToolTipText(ValidationMessages.message("Move selected TASs up in the list"));
        jBtnDown.setToolTipText(ValidationMessages.message("Move selected TASs down in the list"));
        jChkAll.setToolTipText(ValidationMessages.message("Toggle Action-Selection (X) for all TASs in the list"));
        jChkGroup.setToolTipText(ValidationMessages.message("Toggle Action-Selection (X) for all TASs matching the first user (row-highlighted) selected TAS's group"));
        jChkFilterSelect.setToolTipText(ValidationMessages.message("Toggle Action-Selection (X) for Selected TASs in the list"));
        // Group and Filter Selected start disabled. valueChanged enables Group when a row is
        // highlighted, and enables Filter Selected once any row is marked.
        jChkGroup.setEnabled(false);
        jChkFilterSelect.setEnabled(false);
        
        // Every control here routes to actionPerformed, which dispatches on the event source.
        jBtnSave.addActionListener(this);
        jBtnAdd.addActionListener(this);
        jBtnRemove.addActionListener(this);
        jBtnUp.addActionListener(this);
        jBtnDown.addActionListener(this);
        jChkAll.addActionListener(this);
        jChkGroup.addActionListener(this);
        jChkFilterSelect.addActionListener(this);

        this.jPnlSouthTas.setPreferredSize(new Dimension(100, 2));
        this.jPnlTas.add(this.jPnlSouthTas, BorderLayout.SOUTH);
        
        jTabbedPaneRight.addTab("Execute Actions", this.jPnlContent);
        this.jTabbedPaneRight.addTab("Monitor Status", this.jPnlMonitor);
        this.splitPane.setRightComponent(this.jTabbedPaneRight);
        this.jPnlContent.setLayout(new BorderLayout(0, 0));
         
        this.jPnlNorthContent.setPreferredSize(new Dimension(130, 35));
        this.jPnlContent.add(this.jPnlNorthContent, BorderLayout.NORTH);
        // BoxLayout places the children itself, so the maximum sizes set below decide how wide the
        // combos and the button can grow.
        this.jPnlNorthContent.setLayout(new BoxLayout(jPnlNorthContent, BoxLayout.X_AXIS));
  
        jLblAction.setBounds( 5, 10, 45, 20 );
        this.jPnlNorthContent.add( jLblAction );
       
        jCboAction.setBounds( 55, 10, 250, 20 );
        jCboAction.setMaximumSize(new Dimension(185,20));
        jCboAction.addActionListener(this);
        this.jPnlNorthContent.add( jCboAction );  
        
        jBtnExecute.setBounds(280,10,25,20);
        jBtnExecute.setMaximumSize(new Dimension(25,20));      
        this.jPnlNorthContent.add(jBtnExecute);
        jBtnExecute.addActionListener(this);
        
        jLblMaxThreads.setBounds( 340, 10, 75, 20 );
        jLblMaxThreads.setMaximumSize(new Dimension(95,20));   
        jLblMaxThreads.setHorizontalAlignment(SwingConstants.RIGHT);
        this.jPnlNorthContent.add( jLblMaxThreads );
        
        jCboMaxThreads.setBounds( 395, 10, 180, 20 );
        jCboMaxThreads.setMaximumSize(new Dimension(80,20));  
        this.jPnlNorthContent.add( jCboMaxThreads );   
        
        this.jPnlContent.add(this.jPnlSouthContent, BorderLayout.SOUTH);
    
        this.add(jPnlSouth, BorderLayout.SOUTH);
        // JPanel's default layout is a FlowLayout, so this cast holds for jPnlNorth.
        FlowLayout flow = (FlowLayout) this.jPnlNorth.getLayout();
        flow.setVgap(2);
        flow.setAlignment(FlowLayout.LEFT);
        this.jPnlNorth.setPreferredSize(new Dimension(500, 25));
        this.add(jPnlNorth, BorderLayout.NORTH);
        
        this.jLblDir.setPreferredSize(new Dimension(150,20));
        this.jPnlNorth.add(jLblDir);
        this.jPnlNorth.add(jTxtDir);
        // Read-only: the directory changes only through the chooser button.
        jTxtDir.setEditable(false);      
        jTxtDir.setPreferredSize(new Dimension(400,20));
        jTxtDir.setColumns(20);
        jTxtDir.setBackground(Color.white);
        jTxtDir.setToolTipText(ValidationMessages.message("The working directory for settings, backup, license, and upgrade files"));
        this.jLblDir.setToolTipText(jTxtDir.getToolTipText());
        jBtnChange.setToolTipText(ValidationMessages.message("Change the working directory used to store persistent settings and files used"));
        jBtnChange.setPreferredSize(new Dimension(25,20));
        jBtnChange.setMargin(new Insets(2,2,2,2));
        this.jPnlNorth.add(jBtnChange);
        jBtnChange.addActionListener(this);
        
        jTxtPassword.setToolTipText(ValidationMessages.message("Set the default cfguser password used to execute actions, when not specified by TAS"));
        this.jLblPassword.setToolTipText(jTxtPassword.getToolTipText());
        jLblPassword.setPreferredSize(new Dimension(120,20));
        jLblPassword.setHorizontalAlignment(SwingConstants.RIGHT);
        this.jPnlNorth.add(jLblPassword);
        jTxtPassword.setPreferredSize(new Dimension(75,20));
        this.jPnlNorth.add(jTxtPassword);
        jTxtPassword.setText("");
        jTxtPassword.addActionListener(this);
        jTxtPassword.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
        {
            public void removeUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }
            
            public void insertUpdate(DocumentEvent e)
            {
                changedUpdate(e);
            }
            
            public void changedUpdate(DocumentEvent e)
            {              
                if (jTxtPassword.getPassword().length > 0)
                {
                    String password = new String(jTxtPassword.getPassword());
                }
            }             
        });
         
        jTxtSmsPassword.setToolTipText(ValidationMessages.message("Set the default sms password used to query status, when not specified by TAS"));
        this.jLblSmsPassword.setToolTipText(jTxtSmsPassword.getToolTipText());
        jLblSmsPassword.setPreferredSize(new Dimension(110,20));
        jLblSmsPassword.setHorizontalAlignment(SwingConstants.RIGHT);
        jPnlNorth.add(jLblSmsPassword);
        jTxtSmsPassword.setPreferredSize(new Dimension(75,20));
        jPnlNorth.add(jTxtSmsPassword);
        jTxtSmsPassword.setText("");
        jTxtSmsPassword.addActionListener(this);
        // Keeps info.message equal to the sms field on every keystroke, and sets it to an empty
        // string when the field is cleared.
        jTxtSmsPassword.getDocument().addDocumentListener(new javax.swing.event.DocumentListener()
        {
            public void removeUpdate(DocumentEvent e){ changedUpdate(e); }
            public void insertUpdate(DocumentEvent e){ changedUpdate(e); }
            public void changedUpdate(DocumentEvent e)
            {   
                String password = "";
                if (jTxtSmsPassword.getPassword().length > 0)
                {
                    password = new String(jTxtSmsPassword.getPassword());
                }
                info.message = password;
            }             
        });
        UiDefaults.applyStyle(this.jPnlNorthContent);
        jCboMaxThreads.setToolTipText(ValidationMessages.message("Select the maximum number of threads to use to execute the actions<br>Actions to different TASs are executed in parallel when using multiple threads"));
        this.jLblMaxThreads.setToolTipText(jCboMaxThreads.getToolTipText());
        
        jBtnExecute.setToolTipText(ValidationMessages.message("Execute the action on the action-selected (X) TASs<br>Requires cfguser password set"));
        jCboAction.setToolTipText(ValidationMessages.message("Select the action to execute"));
        this.jLblAction.setToolTipText(jCboAction.getToolTipText());
        
        this.jPnlContent.add( this.jPnlActionContent, BorderLayout.CENTER );
        this.jPnlActionContent.setLayout( new BorderLayout(0, 0));        
        this.jPnlActionContent.add( this.jPnlActionConfig, BorderLayout.NORTH ); 
        
        this.jPnlActionContent.add( resultsPanel, BorderLayout.CENTER );    
    
        // Multiple-interval selection lets remove, up, down and Group act on rows that are not
        // next to each other.
        jTblTas.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTblTas.setRowSorter(sorter);
        jTblTas.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
        // Once the user sorts by a header, not_ever_sorted stays false for the life of the panel.
        // valueChanged then keeps up and down disabled, because moves act on model order, which no
        // longer matches what the user sees.
        jTblTas.getRowSorter().addRowSorterListener(new RowSorterListener()
        {
            @Override
            public final void sorterChanged(RowSorterEvent rse)
            {
                if (rse.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED)
                {
                    TasOfTasPanel.this.not_ever_sorted = false;
                }
            }
        });
        jTblTas.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public final void valueChanged(ListSelectionEvent lse)
            {
                // Only non-adjusting events are forwarded, and the panel itself is not registered on
                // the selection model. So valueChanged runs from here or from tableChanged.
                if (!lse.getValueIsAdjusting())
                {
                    // A null event makes tableChanged fall through to valueChanged(null), so every
                    // control is recomputed.
                    TasOfTasPanel.this.tableChanged(null);
                    TasOfTasPanel.this.jTblTas.repaint();
                }
            }
         });
       
        // A resize weight of 0.25 gives the table a quarter of any extra width, and the divider is
        // placed at a third of the width.
        this.splitPane.setResizeWeight(0.25);
        this.splitPane.setDividerLocation(0.33);
        this.splitPane.setDividerSize(5);
        // Reordering is disabled because the renderers, editors and filter all key on fixed column
        // indices.
        jTblTas.getTableHeader().setReorderingAllowed(false);
        TableColumnModel tcm = jTblTas.getTableHeader().getColumnModel();
        tcm.getColumn(0).setMaxWidth(35);
        tcm.getColumn(4).setMaxWidth(100);
        tcm.getColumn(0).setPreferredWidth(30);
        // Model events, including each fireTableDataChanged below, reach tableChanged.
        model.addTableModelListener(this);  
    }
    
    /**
     * True until the user first sorts the table.
     */
    private boolean not_ever_sorted = true;

    /**
     * Recomputes all derived control state from the current highlight and the action marks. For
     * example, with 10 servers and a filter showing 4, noFilterEn is false, so up and down stay
     * disabled because view rows no longer map one-to-one to model rows.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        TableUtils.updateButtonStates(jTblTas, null, jBtnRemove, jBtnUp, jBtnDown);
        int rowCount              = jTblTas.getRowCount();
        boolean noFilterEn        = true;
        if (model.servers.size() > rowCount)
        {
            noFilterEn = false;
        }
        int minSelectionIndex     = jTblTas.getSelectedRow();
        int maxSelectionIndex     = jTblTas.getSelectionModel().getMaxSelectionIndex();  
        // Up is disabled when the first selected view row is 0, and down when the last selected
        // row is the final view row. Otherwise both need an unfiltered, never-sorted table.
        jBtnUp.setEnabled  ( (minSelectionIndex == 0) ? false : (noFilterEn && not_ever_sorted) );
        jBtnDown.setEnabled( (maxSelectionIndex == jTblTas.getRowCount()-1) ? false : (noFilterEn && not_ever_sorted) );
        jChkGroup.setEnabled( jTblTas.getSelectedRowCount() > 0 );
        
        boolean anySelected = false;
        for (int i = 0; i < model.selected.size(); i++)
        {
            Boolean wasChecked = model.selected.get(i);
            if (wasChecked)
            {
                anySelected = true;
                break;
            }
        }
        // When the last mark is cleared, Filter Selected is unticked as well as disabled, so the
        // filter is not left stuck on that option.
        if (!anySelected)
        {
            jChkFilterSelect.setSelected(false);
        }
        jChkFilterSelect.setEnabled(anySelected);
        // Execute is enabled exactly when at least one server is marked.
        jBtnExecute.setEnabled(false);
        for (Boolean action : model.selected)
        {
            if (action)
            {
                jBtnExecute.setEnabled(true);
                break;
            }
        }
        
        String pwd = "";
        if (jTxtSmsPassword.getPassword().length > 0 )
        {
            pwd = new String(jTxtSmsPassword.getPassword());
        }
        info.message = pwd;
        // The monitor follows the first highlighted row, converted from a view index to a model
        // index. The bounds check guards against an index left stale after rows are removed.
        if (jTblTas.getSelectedRow() >= 0)
        {
            int viewPos = jTblTas.getSelectedRow();
            int modelPos = jTblTas.convertRowIndexToModel(viewPos);
            if (modelPos < model.servers.size())
            {
                jPnlMonitor.setTas( model.servers.get(modelPos) );
            }
        }
        else
        {
            jPnlMonitor.setTas( null );
        }    
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == jBtnChange)
        {
            Log.log("Changing working directory");
            // The chooser accepts directories only, and the accept-all filter is switched off.
            JFileChooser chooser = new JFileChooser(new File(""));
    		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
    	    chooser.setApproveButtonText("Select");
    	    chooser.setAcceptAllFileFilterUsed(false) ;
    	    chooser.setFileFilter( new javax.swing.filechooser.FileFilter()
    		{
    			public String getDescription()
    			{
    				return("Directories/Folders");
    			}
    			public boolean accept(File file)
    			{
    				return( file.isDirectory() );
    			}		
    		});
    	    chooser.setDialogTitle("Choose Working Directory");
    	    int option = chooser.showOpenDialog(this);
    	    if (option == JFileChooser.APPROVE_OPTION) 
    	    {
    		   File dir = chooser.getSelectedFile();
    		   if (dir.isDirectory())
    		   {
    		       try
    		       {
                       // setBaseDir runs before loadServers, so the list is read from the newly
                       // chosen directory. Any unsaved edits in the table are discarded.
                       access.setBaseDir(dir);
                       setTases(access.loadServers());
    		           jTxtDir.setText(dir.getAbsolutePath());
    		           
    		           ActionType at = access;
    		           // Saves the choice as the baseDir property in settings.pro under the
    		           // .tasoftas folder in the user's home directory. mkdirs is allowed to fail,
    		           // and the write is skipped if the folder still does not exist.
    		           File aulogDir = new File(System.getProperty("user.home"), ".tasoftas");
    		           aulogDir.mkdirs();
    		           if (aulogDir.isDirectory())
    		           {
    		               File settings = new File(aulogDir,"settings.pro");
    		               Properties pro = new Properties();
    		               pro.setProperty("baseDir", at.baseDir.getAbsolutePath());
    		               // try-with-resources closes the stream. A write failure is logged and
    		               // reported, but the in-memory directory change remains.
    		               try (FileOutputStream fos = new FileOutputStream(settings))
    		               {
                               pro.store(fos, "");
    		               }
    		               catch (Exception ex)
    		               {
    		                   Log.log(ex.toString());
    		                   Dialogs.showError(this, "Could not store the working directory setting.");
    		               }
    		           }
                        Log.log("Changed working directory to " + dir);
                    }
                    catch(FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
    		   }		   
    	    }
        }
        else if (ae.getSource() == jCboAction)
        {
            changeAction();
            // The early return skips the remaining branches. This branch has nothing after it in
            // any case.
            return;
        }
        else if (ae.getSource() == jBtnSave)
        {
            Log.log("Saving TAS Configurations");
            // On failure Save stays enabled, so the close check in main still warns about unsaved
            // changes.
            if (access.saveServers(getTases()))
            {
                jBtnSave.setEnabled(false);
            }
            else
            {
                Dialogs.showError(this, "Failed to save the TAS list.");
            }
        }
        else if (ae.getSource() == jTxtSmsPassword)
        {
            String password = "";
            if (jTxtSmsPassword.getPassword().length > 0)
            {
                password = new String(jTxtSmsPassword.getPassword());
            }
            info.message = password;
            // Pressing Enter in the sms field refreshes the monitor for the highlighted row only
            // while the Monitor tab (index above 0) is showing. Otherwise the monitor is cleared.
            if (jTabbedPaneRight.getSelectedIndex() > 0 && jTblTas.getSelectedRow() >= 0)
            {
                int viewPos = jTblTas.getSelectedRow();
                int modelPos = jTblTas.convertRowIndexToModel(viewPos);
                if (modelPos < model.servers.size())
                {
                     jPnlMonitor.setTas( model.servers.get(modelPos) );
                }
            }
            else
            {
                 jPnlMonitor.setTas( null );
            }
        }
        else if (ae.getSource() == jTxtPassword)
        {
            if (jTxtPassword.getPassword().length > 0 )
            {
                String password = new String(jTxtPassword.getPassword());
            }
        }
        else if (ae.getSource() == jBtnAdd)
        {   
            // Adds a row with placeholder values, and its last field holds port 22, the same value
            // the renderer shows for an empty port. The row is unsaved until Save is clicked.
            Server added = new Server(new String[]{"1.1.1.1","TAS-NAME","GROUP","","","22"});
            added.listener = jPnlMonitor;
            model.addServer(added);
            model.fireTableDataChanged();
            jBtnSave.setEnabled(true);
            jTblTas.repaint();
            // Scrolls to the last view row so the new entry is visible in an unsorted table.
            Rectangle rect = jTblTas.getCellRect(jTblTas.getRowCount()-1, 0, true);
            jTblTas.scrollRectToVisible(rect);
        }
        else if (ae.getSource() == jBtnRemove)
        {    
            TableUtils.removeSelectedRows(jTblTas, model);
            model.fireTableDataChanged();
            // Removal is persisted only when Save is clicked.
            jBtnSave.setEnabled(true);
        }
        else if (ae.getSource() == jBtnUp)
        {
            // Up and down are enabled only when the table is unsorted and unfiltered, so view
            // indices match model indices here. The same move is applied to servers and to
            // selected, which keeps each mark with its server. The pinned flags tell
            // shiftIndicesUp which highlighted rows could not move, so the selection is restored
            // onto the moved rows.
            int[] rows = jTblTas.getSelectedRows();
            int[] modelRows = TableUtils.getModelSelectedRows(jTblTas);
            boolean pinned[] = TableUtils.moveRowsUp(modelRows, model.servers);
            TableUtils.moveRowsUp(modelRows, model.selected);
            jBtnSave.setEnabled(true);
            TableUtils.shiftIndicesUp(pinned,rows);
            TableUtils.setSelectedIndices(rows, jTblTas.getSelectionModel());
        }
        else if (ae.getSource() == jBtnDown)
        { 
            int[] rows = jTblTas.getSelectedRows();
            int[] modelRows = TableUtils.getModelSelectedRows(jTblTas);
            boolean pinned[] = TableUtils.moveRowsDown(modelRows, model.servers);
            TableUtils.moveRowsDown(modelRows, model.selected);
            jBtnSave.setEnabled(true);
            TableUtils.shiftIndicesDown(pinned,rows);
            TableUtils.setSelectedIndices(rows, jTblTas.getSelectionModel());
        }
        else if (ae.getSource() == jChkAll)
        {
            // Applies the All state to visible rows only. Rows hidden by the filter keep their
            // marks.
            for (int i = 0; i < jTblTas.getRowCount(); i++)
            {
                int modelPos = jTblTas.convertRowIndexToModel(i); // Just in case Table pos != Model pos
                model.selected.set(modelPos, jChkAll.isSelected());
            }
            // fireTableDataChanged clears the JTable selection, so the highlighted rows are saved
            // first and restored afterwards.
            int[] rows = jTblTas.getSelectedRows();
            model.fireTableDataChanged();
            TableUtils.setSelectedIndices(rows, jTblTas.getSelectionModel());
        }
        else if (ae.getSource() == jChkGroup)
        {
            int[] rows = jTblTas.getSelectedRows();
            if( rows.length > 0 )
            {
                // Collects the groups of every highlighted row, then sets the mark of every server
                // in those groups, including filtered-out ones, to the checkbox state. With rows
                // in groups A and B highlighted, all A and B servers are marked or unmarked.
                Set<String> groups = new HashSet<>();
                for (int viewPos: rows)
                {
                    int modelPos = jTblTas.convertRowIndexToModel(viewPos);
                    Server tas = model.servers.get(modelPos);
                    groups.add(tas.group);
                }
                for (int i = 0; i < model.servers.size(); i++)
                {
                    Server tas = model.servers.get(i);
                    if (groups.contains(tas.group))
                    {
                        model.selected.set(i, jChkGroup.isSelected());
                    }
                }
                model.fireTableDataChanged();
                TableUtils.setSelectedIndices(rows, jTblTas.getSelectionModel());
                jChkGroup.setEnabled( jTblTas.getSelectedRowCount() > 0);
            }
        }
        else if (ae.getSource() == jChkFilterSelect)
        {
            setFilter();
        }
        else if (ae.getSource() == jTxtFilter)
        {
            setFilter();
        }
        else if (ae.getSource() == jBtnExecute)
        {
            // Counts the marked servers and records the longest name for sizing the confirmation
            // text.
            int count = 0;
            int width = 0;
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < model.selected.size(); i++)
            {
                if ( model.selected.get(i) )
                {
                    count += 1;
                    Server tas = model.servers.get(i);
                    if (tas.name.length() > width)
                    {
                        width = tas.name.length();
                    }
                    buf.append(tas.host + " - " + tas.name + "\n");
                }
            }
            // Only runs with more than one marked server, so a single server executes without a
            // prompt. Rows are capped at 20 and columns at name length plus 20, capped at 50. With
            // 3 servers and a longest name of 12 the area is 3 by 32. With 40 servers and a name
            // of 35 it is 20 by 50.
            if (count > 1)
            {
                int hlen = count > 20 ? 20 : count;
                int wlen = (width + 20) > 50 ? 50 : width + 20;
                JTextArea hostsArea = new JTextArea(hlen,wlen);
                hostsArea.setEditable(false);
                hostsArea.setWrapStyleWord(true);
                // The trailing line break is removed so the list has no empty last line.
                hostsArea.setText(buf.toString().replaceAll("[\n\r]$",""));
                // Boolean.TRUE.equals treats a null result, such as a closed dialog, as a refusal.
                boolean valid = Boolean.TRUE.equals(Dialogs.showConfirm(null, new JScrollPane(hostsArea), "Execute the following TASs?"));
                if (!valid) 
                {
                    return;
                }  
            } 
            execute();
        }
    }
    
    /**
     * A row passes only if both tests hold. With Filter Selected ticked, its column 0 text must be
     * "true". With filter text present, the lower-cased text must occur in the address, name or
     * group, compared case-insensitively. Empty text matches every row.
     */
    private final RowFilter<Object, Object> filter = new RowFilter<Object, Object>()
    {
        @SuppressWarnings({ "rawtypes", "unused" })
        @Override
        public final boolean include(Entry entry)
        {
            boolean accepted = true;
            boolean textMatch = true;
            if (jChkFilterSelect.isSelected())
            {
                String rawValue = entry.getStringValue(0);
                if ("true".equals(rawValue)) accepted = true; else accepted = false;
            }
            String textFilter = jTxtFilter.getText().toLowerCase();
            String address  = entry.getStringValue(1);
            String name     = entry.getStringValue(3);
            String group    = entry.getStringValue(4);
            if ( textFilter != null && textFilter.length() > 0 )
            {
                if (!address.toLowerCase().contains(textFilter) &&
                        !name.toLowerCase().contains(textFilter) &&
                        !group.toLowerCase().contains(textFilter))
                {
                    textMatch = false;
                }
            } 
            if (accepted && textMatch)
            {
                return( true );
            }
            return(false);
        }
    };
    
    private void setFilter()
    {
        // The same filter object is installed again, and the data change makes the sorter
        // re-evaluate it with the current checkbox and text.
        sorter.setRowFilter( filter );
        model.fireTableDataChanged();
    }
    
    @Override
    public void tableChanged(TableModelEvent e) 
    {
        // A null event comes from the selection listener in jbInit and just triggers a full
        // recompute.
        if (e == null)
        {
            valueChanged(null);
            return;
        }
        if (e.getType() == TableModelEvent.UPDATE)
        {
            // A single-row change in column 0 is a mark toggle. The row index is a model index
            // into selected. Execute is enabled at once if the row was marked, then valueChanged
            // recomputes everything.
            if ( e.getColumn() == 0 &&  e.getFirstRow() == e.getLastRow() )
            {
                Boolean selected = model.selected.get(e.getFirstRow());
                if (selected)
                {
                    jBtnExecute.setEnabled( true );
                }
                valueChanged(null);
            }
            else if (e.getColumn() <= 0 )
            {
                valueChanged(null);
            }
         }
    }

    private void changeAction()
    {
        String action = jCboAction.getItemAt(jCboAction.getSelectedIndex());
        Log.log("Changed Action to " + action);
        // Empties the option area first. Actions without options, such as Start or Get License,
        // leave it empty.
        this.jPnlActionConfig.removeAll();
        if ("Install License".equals(action))
        {
            this.jPnlActionConfig.add( jPnlInstallLicense, BorderLayout.NORTH );
            jPnlInstallLicense.invalidate();
            // Each panel's lists are refreshed every time its action is chosen, so the lists are
            // reread on each switch.
            jPnlInstallLicense.refreshLicenses();
        }
        else if ("Full Upgrade".equals(action))
        {
            this.jPnlActionConfig.add( jPnlUpgradeTas, BorderLayout.NORTH );
            jPnlUpgradeTas.invalidate();
            jPnlUpgradeTas.refreshLists();
        }
        else if ("Upgrade Uploaded".equals(action))
        {
            this.jPnlActionConfig.add( jPnlUpgradeUploadedTas, BorderLayout.NORTH );
            jPnlUpgradeUploadedTas.invalidate();
            jPnlUpgradeUploadedTas.refreshLists();
        }
        else if ("Upload Upgrade".equals(action))
        {
            this.jPnlActionConfig.add( jPnlUploadUpgradeTas, BorderLayout.NORTH );
            jPnlUploadUpgradeTas.invalidate();
            jPnlUploadUpgradeTas.refreshLists();
        }
        else if ("Stop".equals(action))
        {
            jChkForceStop.setToolTipText(ValidationMessages.message("Force the TAS to stop, even if running tests"));
            this.jPnlActionConfig.add( jChkForceStop, BorderLayout.NORTH );
        }
        else if ("Run Script".equals(action))
        {
            this.jPnlActionConfig.add( jPnlRunScript, BorderLayout.NORTH );
            jPnlRunScript.invalidate();
            jPnlRunScript.refresh();
        }
        // Both containers are validated so the new child is laid out immediately.
        this.jPnlActionConfig.validate();
        this.jPnlActionContent.validate();
    }
    
    private void execute()
    {
        Log.log("Executing Action");
        List<Integer> selectedTases = new ArrayList<>();
        // Walks the marks in model order. One marked server with no password of its own, when the
        // default password is also empty, stops the whole run before anything starts.
        for (int i = 0; i < model.selected.size(); i++)
        {
            if (!model.selected.get(i))
            {
                continue;
            }
            if (jTxtPassword.getPassword().length > 0 || model.servers.get(i).cfgUserPassword.length() > 0)
            {
                selectedTases.add(i);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "A default or TAS specific cfguser password is required for TAS to execute");
                jTblTas.requestFocus();
                return;
            }
        }
        // Reached when nothing is marked, for example when execute is called with an empty list.
        if (selectedTases.size() == 0)
        {
            JOptionPane.showMessageDialog(this, "At least one TAS must be action-selected (X) to execute");
            jTblTas.requestFocus();
            return;
        }
        
        // Index i of results corresponds to index i of selectedTases.
        ExecutionResult[] results = new ExecutionResult[selectedTases.size()];
        
        // Collects the action options from the active panel. Each FileKind a panel returns is
        // checked by fileCheck, and a null kind passes.
        Map<String, String> pvs = new HashMap<>();
        String action = jCboAction.getItemAt(jCboAction.getSelectedIndex());
        if ("Install License".equals(action))
        {
            ActionType.FileKind fk = jPnlInstallLicense.addOptions(pvs);
            if (!fileCheck(fk,pvs))
            {
                return;
            }
        }
        else if ("Full Upgrade".equals(action))
        {
            ActionType.FileKind[] fks = jPnlUpgradeTas.collectOptions(pvs);
            // Both upgrade actions check exactly the first two returned kinds, so collectOptions
            // must return an array of at least two entries.
            for (int i = 0; i < 2; i++)
            {
                if (!fileCheck(fks[i],pvs))
                {
                    return;
                }
            }
        }
        else if ("Upgrade Uploaded".equals(action))
        {
            ActionType.FileKind[] fks = jPnlUpgradeUploadedTas.collectOptions(pvs);
            for (int i = 0; i < 2; i++)
            {
                if (!fileCheck(fks[i],pvs))
                {
                    return;
                }
            }
        }
        else if ("Upload Upgrade".equals(action))
        {
            ActionType.FileKind fk = jPnlUploadUpgradeTas.collectOption(pvs);
            if (!fileCheck(fk,pvs))
            {
                return;
            }
        }
        else if ("Stop".equals(action))
        {
            if (jChkForceStop.isSelected())
            {
                pvs.put("force", "force");
            }
        }
        else if ("Run Script".equals(action))
        {
            ActionType.FileKind fk = jPnlRunScript.putSelectedScript(pvs);
            if (!fileCheck(fk,pvs))
            {
                return;
            }
        }
        
        // Builds one log entry naming the action, any file used, and each target as name, host and
        // port.
        StringBuilder buf =  new StringBuilder();
        buf.append("Initiated : " + action);
        String lic = pvs.get("license");
        String upg = pvs.get("upgrade");        
        String script = pvs.get("script");
        if (upg != null)
        {
            buf.append(" of Upgrade < " + new File(upg).getName()+">");
        }
        if (lic != null)
        {
            buf.append(" of License < " + new File(lic).getName()+">");
        }
        if (script != null)
        {
            buf.append(" of Script < " + new File(script).getName()+">");
        }
        for (int i = 0; i < selectedTases.size(); i++)
        {
            Server tas = model.servers.get(selectedTases.get(i));
                
            results[i] = new ExecutionResult();
            results[i].action = action;
            results[i].request = tas;
            // Each result receives its own copy of the options map.
            results[i].params.putAll(pvs);
            buf.append("\n                " + "on " + tas.name + " -> " + tas.host +":" + tas.getPort());
         }
         // Results are shown in the panel before the executor is created.
         resultsPanel.addResults(results);
         int maxThreads = jCboMaxThreads.getItemAt(jCboMaxThreads.getSelectedIndex());
               
         // Replaces the previous executor reference with one built from the results, the default
         // cfguser password and the chosen thread count. The close check in main looks only at
         // this latest one.
         excutor = new ActionExecutor(results, new String(jTxtPassword.getPassword()), maxThreads );
         Log.log(buf.toString());
    }
    
    private boolean fileCheck(ActionType.FileKind fk, Map<String, String> pvs)
    {
        String fname = null;
        // A null kind means the action needs no file.
        if (fk == null)
        {
            return(true);
        }
        // Maps the kind to its option key. A kind matching none of these leaves fname null and is
        // reported as unset.
        if (fk == ActionType.FileKind.UPGRADE)
        {
            fname = pvs.get("upgrade");
        }
        else if (fk == ActionType.FileKind.LICENSE)
        {
            fname = pvs.get("license");
        }
        else if (fk == ActionType.FileKind.SCRIPT)
        {
            fname = pvs.get("script");
        }
        if (fname == null || fname.length() == 0)
        {
            Dialogs.showError(this, "You MUST set "+fk.toString()+" file first.");
            return(false);
        }
        File file = new File(fname);
        if (!file.exists())
        {
            Dialogs.showError(this, "The "+fk.toString()+" file does not exist");
            return(false);
        }
        // The path must name a readable regular file. An existing directory fails here and gets
        // the "not readable" message.
        if (file.isFile() && file.canRead())
        {
            return(true);
        }
        Dialogs.showError(this, "The "+fk.toString()+" file is not readable.");
        return(false);
    }
    
    /**
     * Persists the list like the Save button, but only logs the outcome and leaves the Save
     * button's state unchanged.
     */
    void saveTases()
    {
        if (access.saveServers(getTases()))
        {
            Log.log("Saved");
            return;
        }
        Log.log("Failed to Save?");
    }    
    
    /**
    * Renders TAS table cells: alternating row backgrounds, the default port,
    * masked passwords and warning status highlighting.
    */
    class CellRenderer extends DefaultTableCellRenderer
    {        
         /**
          * Captured from the first default render. alternateBackground is 0.05 darker per channel,
          * so white (1, 1, 1) becomes (0.95, 0.95, 0.95) for odd rows.
          */
         private Color background = null;
         private Color alternateBackground = null;
         private Font font = null;
         /**
          * Lets the renderer read the echo character of the sms password field.
          */
         private TasOfTasPanel panel;
         
         CellRenderer()
         {
             super();
             panel = TasOfTasPanel.this;
         }

         public Component getTableCellRendererComponent(JTable table, Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus, int row, int column)
         {
             boolean highlights = false;
             // Rows listed in highlightedRows render as selected. A null array means none.
             if (highlightedRows != null)
             {
                 for (int i = 0; i < highlightedRows.length; i++)
                 {
                     if (highlightedRows[i] == row)
                     {
                         highlights = true;
                         break;
                     }
                 }
             }
             if (highlights)
                 isSelected = true;          
             
             if (background == null)
             {
                 // Rendered with selection and focus off so that the captured colours are the
                 // unselected ones.
                 Component c = super.getTableCellRendererComponent(table, value, false, false, row, column);
                 background = c.getBackground();
                 font = c.getFont();
                 float[] rgbs = background.getRGBColorComponents(null);
                 alternateBackground = new Color(rgbs[0]-0.05f, rgbs[1]-.05f, rgbs[2]-.05f);
                 if (font.isBold())
                 {
                     new Font(font.getFontName(), Font.ITALIC, font.getSize());
                 }
                 else
                 {
                     new Font(font.getFontName(), Font.BOLD, font.getSize());
                 }
             }
             
             Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
             
             // The renderer component is reused for every cell, so the foreground is reset on each
             // call before a branch turns it grey.
             c.setForeground(Color.BLACK);
             if (column == 2)
             {
                 JLabel lbl = (JLabel) c;
                 // An empty port is shown as a grey 22.
                 if ("".equals(value))
                 {
                     c.setForeground(Color.LIGHT_GRAY);
                     lbl.setText("22");
                 }
             }
             else if (column == 5 || column == 6)
             {
                 if (c instanceof JLabel)
                 {
                     JLabel lbl = (JLabel) c;
                     // An empty per-server password is shown as a grey "Use Default". Any other
                     // value is replaced character by character with the echo character, so "abc"
                     // shows as three echo characters: the length is visible but the content is
                     // not.
                     if ("".equals(value))
                     {
                         c.setForeground(Color.LIGHT_GRAY);
                         lbl.setText("Use Default");
                     }
                     else
                     {
                         lbl.setText(lbl.getText().replaceAll(".", ""+panel.jTxtSmsPassword.getEchoChar()));
                     }
                 }
             }
             // Alternating backgrounds apply only to cells that are neither selected nor focused,
             // so selection colours still show.
             if (!isSelected && !hasFocus)
             {
                 if (row % 2 == 1)
                 {
                     c.setBackground(alternateBackground);
                 }
                 else
                 {
                     c.setBackground(background);
                 }
             }
             // A status text starting with WARN turns the cell red, even on a selected row.
             if (column == 7 && value.toString().startsWith("WARN"))
                 c.setBackground(Color.RED);
             c.setFont(font);              
             return c; 
        }
        /**
         * Model-independent row indices compared against the view row being rendered.
         */
        private int[] highlightedRows;
    }
	
    // Standalone entry point
    public static void main(String[] args) 
    {
        final TasOfTasPanel panel = new TasOfTasPanel();
        // DISPOSE_ON_CLOSE routes the window close through this dispose override. An answer other
        // than YES (index 0), including closing the dialog, cancels the close. After both checks
        // pass the application exits.
        final JFrame frame = new JFrame()
        {            
            @Override
            public final void dispose()
            {
                if (panel.jBtnSave.isEnabled())
                {
                    int i = JOptionPane.showConfirmDialog(this, "You have unsaved changes to TAS list, are you sure?", "Confirm Close", JOptionPane.YES_NO_OPTION);
                    if (i != 0)
                    {
                        return;
                    }
                }
                // Counts as work underway if the latest executor's queue is non-empty or the
                // results panel reports pending results.
                if ((null != panel.excutor && !panel.excutor.queue.isEmpty()) || panel.resultsPanel.hasPending())
                {
                    int i = JOptionPane.showConfirmDialog(this, "You have actions underway, are you sure?", "Confirm Close", JOptionPane.YES_NO_OPTION);
                    if (i != 0)
                    {
                        return;
                    }
                }
                super.dispose();
                System.exit(0);
            }
        };
        // Sets the log file under the .tas folder in the home directory, binds Alt+Shift+L on the
        // frame, and opens the log console before the window is shown.
        Log.setLogFile(new File(System.getProperty("user.home"), ".tas"), "TasOfTas");
        Log.bindHotkey( frame.getRootPane(), "alt shift L" );
        Log.openConsole(new String[0]);
        frame.getContentPane().add( panel, BorderLayout.CENTER );
        frame.setTitle("Multiple Test Manager Administration Execution Console");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setMinimumSize(new Dimension(900,400));
        // setBounds overrides the size chosen by pack. The minimum of 900 by 400 limits how small
        // the user can shrink the window.
        frame.setBounds(200, 100, 950, 450);
        frame.setVisible(true);
    }
}
