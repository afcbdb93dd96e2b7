/*
 * Keeps a Swing tree of the team's robot pages. The root stands for the initiator, and each node
 * holds a pnAgent placed under its boss. Adding a robot selects its node, and each selection
 * change is passed to the team to focus that robot. Removing a robot drops its whole subtree from
 * the tree, from the panels holding the pages and from the team's used names. Nodes are matched by
 * identity.
 */
package Sight.tools.Team;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/** The tree of the team: the initiator at the root, each robot under the one whose results it gets. */
public class pnTree extends JPanel implements TreeSelectionListener {
  public DefaultMutableTreeNode Root = new DefaultMutableTreeNode("initiator");
  DefaultTreeModel model = new DefaultTreeModel(Root);
  JTree tree = new JTree(model);
  pnTeam team;

  public pnTree() {
    super(new BorderLayout());
    add(new JScrollPane(tree), BorderLayout.CENTER);
    tree.addTreeSelectionListener(this);
  }

  public void setTeam(pnTeam t) {
    team = t;
  }

  /**
   * Depth-first search comparing by identity, not equals. A null robot is never found, so addAgent
   * then falls back to the root.
   */
  DefaultMutableTreeNode find(pnAgent a) {
    for (Enumeration e = Root.depthFirstEnumeration(); e.hasMoreElements(); ) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      if (a != null && n.getUserObject() == a) return n;
    }
    return null;
  }

  /** adds the robot under its boss (under the initiator if the boss is not in the tree) */
  public void addAgent(pnAgent boss, pnAgent a) {
    DefaultMutableTreeNode b = find(boss);
    if (b == null) {
      // A boss that is null or not in the tree means the robot reads from the initiator, whose
      // page becomes its Boss.
      a.Boss = team.getInitiator();
      b = Root;
    }
    else a.Boss = boss;
    add(b, a);
  }

  public void addRootAgent(pnAgent a) {
    add(Root, a);
  }

  void add(DefaultMutableTreeNode b, pnAgent a) {
    DefaultMutableTreeNode n = new DefaultMutableTreeNode(a);
    b.add(n);
    // reload rebuilds the view from the root. Selecting the new node then fires valueChanged, so
    // the team focuses the new robot.
    model.reload();
    tree.setSelectionPath(new TreePath(n.getPath()));
  }

  /** removes the robot with the ones below it from the tree and from the team's pages */
  public void remove(pnAgent a) {
    DefaultMutableTreeNode n = find(a);
    if (n == null) return;
    List<pnAgent> gone = new ArrayList<pnAgent>();
    // The subtree is collected before it is detached, so the removed robot and every robot below
    // it are handled; depth-first order puts the removed robot last.
    for (Enumeration e = n.depthFirstEnumeration(); e.hasMoreElements(); )
      gone.add((pnAgent) ((DefaultMutableTreeNode) e.nextElement()).getUserObject());
    n.removeFromParent();
    for (pnAgent g : gone) {
      Container p = g.getParent();
      if (p != null) p.remove(g);
      // Only the names of the robots below are freed here; the removed robot's own name is left in
      // usedNames.
      if (g != a) team.usedNames.remove(g.getAgentInstanceName());
    }
    update();
  }

  public void update() {
    model.reload();
    // getRowCount grows as rows expand, so the loop also reaches nested rows, and the whole tree
    // ends up expanded.
    for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
  }

  public void initiatorChanged() {
    // Keeps only the simple class name: Sight.Agents.Initiators.fastaReader shows as 'initiator:
    // fastaReader'.
    Root.setUserObject("initiator: " + team.initiator.getAgentName().substring(team.initiator.getAgentName().lastIndexOf('.') + 1));
    model.nodeChanged(Root);
  }

  public void valueChanged(TreeSelectionEvent e) {
    TreePath p = e.getNewLeadSelectionPath();
    Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
    // Selecting the root or clearing the selection passes null, so the team focuses no robot page.
    team.focusAttention(o instanceof pnAgent ? (pnAgent) o : null);
  }
}
